/*
 * Gives tests two ways into the classroom and a second member to share it. agreement posts a
 * room-entry form to the stub server's /room/enterroom and returns the "url" string from its JSON
 * reply. open passes that string to ClassroomActivity.jumpToClassroomActivity from a bare caller
 * activity, then builds the classroom screen from the intent that call started. Peer connects
 * straight to the stub server's IM port through ChatSession, joins the "eclass" group once
 * registration answers, and keeps every group message so tests can poll it with heard. Each Peer
 * holds a live registration until close is called.
 */
package com.quasaro.qclasssdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obnelor.talklive.imsdk.base.IMListener;
import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.net.ChatSession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.classroom.ClassroomServer;

/** Test helpers: a member's way into a room, and another member of it. */
final class Classroom {

    /** The agreement URL the eclass enter-room gives a member, as the task list asks it. */
    static String agreement(ClassroomServer server, int roomId, int roomType, int userId, String name, int userType) throws IOException {
        // Only the user name goes through URLEncoder, because the other values are integers or
        // fixed tokens with no characters that need escaping.
        String form = "CertificateID=YOUR_CERTIFICATE_ID&Key=k&RoomType=" + roomType + "&RoomID=" + roomId + "&RoomTitle=t&UserType=" + userType
                + "&UserID=" + userId + "&UserName=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostPort() + "/room/enterroom").openConnection();
        // Enabling output makes HttpURLConnection send a POST, which the form body written below
        // needs.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and blocks for the reply; an error status
        // from the server surfaces here as an IOException.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply must be a JSON object with a string field "url", otherwise Gson throws; that
        // string is what open is later given.
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("url").getAsString();
    }

    /** The screen as jumpToClassroomActivity starts it from the task list's screen. */
    static ActivityController<ClassroomActivity> open(String agreement) {
        // A plain activity exists only as the caller, since jumpToClassroomActivity starts the
        // screen from another activity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClassroomActivity.jumpToClassroomActivity(caller, agreement);
        // Robolectric does not launch started activities itself; the shadow keeps the intent, so
        // the screen is built from exactly what the helper sent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // setup drives the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(ClassroomActivity.class, intent).setup();
    }

    /** Another member of the room through the IM SDK's own session: it joins and keeps the group messages it receives. */
    static final class Peer {
        /**
         * IM callbacks add to this list from their own thread while tests iterate it, which a
         * copy-on-write list allows without locking.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        private final ChatSession session;

        Peer(ClassroomServer server, int roomId, int userId, String name, int userType) {
            // Both settings are made before the session is built, so it connects to the stub
            // server rather than a configured host.
            ImConfig.setImIp("127.0.0.1");
            ImConfig.setImPort(server.im.port());
            // The one-element array lets the listener, written before the session exists, reach
            // the session once it is assigned below.
            ChatSession[] s = new ChatSession[1];
            s[0] = new ChatSession(new IMListener() {
                // The join waits for the registration callback and uses the id that callback
                // reports.
                @Override public void OnRegister(int result, int id, String account) { s[0].joinGroup(roomId, "eclass", id); }
                @Override public void OnReceiveGroupMessage(String message) {
                    try {
                        // Messages that parse as JSON are written back out by Gson in compact
                        // form, so substring checks such as "userid":502 match however the sender
                        // spaced them.
                        message = com.google.gson.JsonParser.parseString(message).toString();
                    } catch (RuntimeException notJson) {
                        // kept as it came
                    }
                    received.add(message);
                }
                @Override public void OnJoinGroup(int result, String group, String members) { }
                @Override public void OnUserJoinGroup(int result, String account, String name, int type) { }
                @Override public void OnUserLeaveGroup(int result, String account, String name, int type, int quit) { }
                @Override public void OnServerNotification(int code) { }
                @Override public void OnConnectionError(int errorCode) { }
                @Override public void OnGroupUserList(int result, String group, String members) { }
                @Override public void onLockUserAccount(int result, int id, int time) { }
                @Override public void onError(int errorCode) { }
            });
            session = s[0];
            // Registration starts the chain: its callback joins the group, after which group
            // messages begin to arrive.
            session.registerForce(userId, name, userType, "YOUR_APP_KEY");
        }

        /** A group message of the mode (1 chat, 2 whiteboard, 3 live). */
        void say(int mode, String json) {
            session.sendGroupMessage(mode, "eclass", json);
        }

        /**
         * Searches everything received so far and returns false until a match arrives, so callers
         * wrap it in waitFor.
         */
        boolean heard(String part) {
            for (String m : received) {
                if (m.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        void close() {
            session.unRegister();
        }
    }

    private Classroom() {
    }
}
