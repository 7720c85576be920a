package com.quasaro.qclasssdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.classroom.ClassroomServer;

/** Test helpers: a member's way into a room, and another member speaking the IM protocol. */
final class Classroom {

    /** The agreement URL the eclass enter-room gives a member, as the task list asks it. */
    static String agreement(ClassroomServer server, int roomId, int roomType, int userId, String name, int userType) throws IOException {
        String form = "CertificateID=YOUR_CERTIFICATE_ID&Key=k&RoomType=" + roomType + "&RoomID=" + roomId + "&RoomTitle=t&UserType=" + userType
                + "&UserID=" + userId + "&UserName=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostPort() + "/room/enterroom").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("url").getAsString();
    }

    /** The screen as jumpToClassroomActivity starts it from the task list's screen. */
    static ActivityController<ClassroomActivity> open(String agreement) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClassroomActivity.jumpToClassroomActivity(caller, agreement);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ClassroomActivity.class, intent).setup();
    }

    /** Another member of the room: logs in, joins, sends group messages, keeps those it receives. */
    static final class Peer {
        final Socket socket;
        final List<String> received = new CopyOnWriteArrayList<>();
        volatile int notification;

        Peer(ClassroomServer server, int roomId, int userId, String name, int userType) throws IOException {
            socket = new Socket("127.0.0.1", server.im.port());
            Thread reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
            send(2016102, 0, payload(userId, name, userType, "YOUR_APP_KEY", "Android SDK 1.6"));
            send(2016103, 0, payload(roomId, "eclass"));
        }

        /** A group message of the mode (1 chat, 2 whiteboard, 3 live). */
        void say(int mode, String json) throws IOException {
            byte[] text = json.getBytes(StandardCharsets.UTF_8);
            byte[] raw = new byte[text.length + 1];
            System.arraycopy(text, 0, raw, 0, text.length);
            send(2016106, mode, raw);
        }

        boolean heard(String part) {
            for (String m : received) {
                if (m.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        void close() throws IOException {
            socket.close();
        }

        private static byte[] payload(Object... values) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            for (Object v : values) {
                if (v instanceof Integer) {
                    d.writeInt((Integer) v);
                } else {
                    byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                    d.writeShort(s.length + 1);
                    d.write(s);
                    d.write(0);
                }
            }
            return b.toByteArray();
        }

        private synchronized void send(int cmd, int mode, byte[] payload) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            for (int word : new int[]{32 + payload.length, 1, cmd, payload.length, mode, 0, 0, 0}) {
                d.writeInt(word);
            }
            d.write(payload);
            OutputStream out = socket.getOutputStream();
            out.write(b.toByteArray());
            out.flush();
        }

        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    in.readInt();
                    int cmd = in.readInt();
                    in.skipBytes(20);
                    byte[] payload = new byte[length - 32];
                    in.readFully(payload);
                    if (cmd == 2016106) {
                        String text = new String(payload, 0, payload.length - 1, StandardCharsets.UTF_8);
                        try {
                            text = com.google.gson.JsonParser.parseString(text).toString();
                        } catch (RuntimeException notJson) {
                            // kept as it came
                        }
                        received.add(text);
                    } else if (cmd == 2016206) {
                        notification = new DataInputStream(new java.io.ByteArrayInputStream(payload)).readInt();
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    private Classroom() {
    }
}
