/*
 * Robolectric tests of IMHelper, acting as the teacher, and a plain ChatSession, acting as the
 * student, in room 1001 of a ClassroomServer started fresh for each test. enterTeacher initialises
 * IMHelper with a Base64 EnterRoom voucher and a recorder that logs each callback as a "name|args"
 * line in seen. join registers a ChatSession and joins the room from OnRegister, logging its
 * callbacks into a list the caller passes in. Tests unregister sessions, cut and restore the
 * network through a connectivity broadcast, drop a link on the server, or feed raw frames to a
 * PacketReader. They then poll with await for the expected lines and for the server's member list.
 * tearDown destroys IMHelper and every peer still listed, waiting for each session's userId to
 * reach 0 before stopping the server.
 */
package com.obnelor.talklive.imsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.obnelor.talklive.imsdk.net.ChatSession;
import com.obnelor.talklive.imsdk.net.ImConstants;
import com.obnelor.talklive.imsdk.net.PacketHeader;
import com.obnelor.talklive.imsdk.net.PacketReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.classroom.ClassroomServer;

/**
 * Two clients in one room of the IM stand-in: the teacher through IMHelper (as the classroom
 * starts it with its voucher), the student through the SDK's own ChatSession.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMHelperRoomTest {
    /**
     * Must match the RoomID in enterTeacher's voucher, since both clients have to land in the same
     * group.
     */
    static final int ROOM = 1001;

    ClassroomServer server;
    Activity activity;
    /** What IMHelper reported to the classroom, one "callback|args" line each. */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * The sessions tearDown must unregister. Tests that unregister a session themselves remove it
     * from here first.
     */
    final List<ChatSession> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ClassroomServer.start(0, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The session is captured before destroy clears IMHelper.mImInstance, so tearDown can
        // still wait for it to end.
        ChatSession a = IMHelper.mImInstance;
        IMHelper.destroy();
        await(() -> IMHelper.mImInstance == null && (a == null || a.userId == 0));
        for (ChatSession peer : peers) {
            peer.unRegister();
            await(() -> peer.userId == 0);
        }
        server.stop();
    }

    @Test
    public void leavingUpdatesTheOthersList() {
        // Removed from peers because the test unregisters it itself.
        ChatSession s = join(702, "李同学", new CopyOnWriteArrayList<>());
        peers.remove(s);
        enterTeacher();
        s.leaveGroup(s.groupIdMap.findNameById(ROOM));
        s.unRegister();
        // The last field is the leave type reported for a client that leaves the group and then
        // unregisters.
        await(() -> seen.contains("onIMUserLeaveGroup|702:李同学@127.0.0.1.YOUR_APP_KEY|李同学|2|1"));
        // Only the teacher is left in the room on the server.
        assertEquals(List.of(501), server.im.members(ROOM));
    }

    @Test
    public void unregisteringEndsTheSession() {
        ChatSession s = join(702, "李同学", new CopyOnWriteArrayList<>());
        peers.remove(s);
        s.unRegister();
        // it stops reading, so a later drop of the link does not reconnect and register it again
        await(() -> s.userId == 0 && !s.isAlive());
        assertEquals(List.of(), server.im.members(ROOM));
    }

    @Test
    public void networkLossAndReturnReconnectsAndRejoins() {
        List<String> student = new CopyOnWriteArrayList<>();
        join(702, "李同学", student);
        enterTeacher();
        // A null active network means no connection.
        network(null);
        // The student sees the teacher leave, and IMHelper drops its session.
        await(() -> student.contains("OnUserLeaveGroup|501:王老师@127.0.0.1.YOUR_APP_KEY|王老师|1|1") && IMHelper.mImInstance == null);
        assertTrue(seen.contains("onNetWorkStatus|false"));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so "WIFI" is set by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        network(wifi);
        // A second join line shows the teacher rejoined after the network came back.
        await(() -> seen.stream().filter(e -> e.startsWith("onIMJoinGroup|")).count() == 2);
        // The student is told of the teacher's reconnect through a group message that names userid
        // 501.
        await(() -> student.stream().anyMatch(e -> e.contains("\"type\":\"reconnect\"") && e.contains("\"userid\":501")));
        // The student stayed in the room, so it is listed before the rejoined teacher.
        assertEquals(List.of(702, 501), server.im.members(ROOM));
    }

    @Test
    public void droppedConnectionReconnectsRegistersAndRejoins() {
        List<String> student = new CopyOnWriteArrayList<>();
        join(702, "李同学", student);
        enterTeacher();
        // The server drops the teacher's link, with no change to the device's network.
        server.im.drop(501);
        await(() -> student.contains("OnUserLeaveGroup|501:王老师@127.0.0.1.YOUR_APP_KEY|王老师|1|1"));
        // Two join notices are expected: one from the first entry and one from the rejoin.
        await(() -> student.stream().filter(e -> e.startsWith("OnUserJoinGroup|501:")).count() == 2);
        assertEquals(List.of(702, 501), server.im.members(ROOM));
    }

    @Test
    public void aLongGroupMessageSplitOverTheReadsIsKept() {
        enterTeacher();
        // A reader of its own is driven by feedBytes, separate from the session's socket.
        PacketReader reader = new PacketReader(IMHelper.mImInstance, IMHelper.imListener);
        reader.start();
        // a short chat, one near the largest packet, another short one: read as the socket gives them, 1024 bytes a time
        byte[] stream = concat(chatPacket("a", 300), chatPacket("b", 10031), chatPacket("c", 300));
        for (int i = 0; i < stream.length; i += 1024) {
            reader.feedBytes(Arrays.copyOfRange(stream, i, Math.min(stream.length, i + 1024)), Math.min(1024, stream.length - i));
        }
        await(() -> seen.stream().filter(e -> e.startsWith("onIMReceiveChatMsg|")).count() == 3);
        // The long message arrives whole, which the run of its fill letters shows.
        assertTrue(seen.stream().anyMatch(e -> e.startsWith("onIMReceiveChatMsg|") && e.contains("bbbb")));
        reader.interrupt();
    }

    @Test
    public void aRunVoucherGivesItsRoomsPassword() throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The literal is 16 bytes, so SecretKeySpec makes an AES-128 key.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_DECRYPT_KEY".getBytes(), "AES"));
        String run = Base64.encodeToString(aes.doFinal("{\"Command\":\"Run\",\"ExtKey\":\"room1002\"}".getBytes()), Base64.NO_WRAP);
        // as the classroom asks it before it enters: room 1002 of the stand-in has the password 2468
        assertEquals("2468", IMHelper.getPassword("eclass://" + run));
    }

    /** A group chat frame as the IM server sends it, of the given whole length: header, text, terminator. */
    static byte[] chatPacket(String fill, int length) {
        String head = "{\"message\":{\"type\":\"chat\",\"body\":{\"user\":\"u\",\"text\":\"";
        String tail = "\"}}}";
        StringBuilder text = new StringBuilder(head);
        while (text.length() < length - 33 - tail.length()) {
            text.append(fill);
        }
        byte[] payload = Arrays.copyOf(text.append(tail).toString().getBytes(), length - 32);
        // The header carries both the whole frame length and the payload length.
        return concat(PacketHeader.encode(length, 0, ImConstants.CMD_SEND_GROUP_MESSAGE, payload.length, 0, 0, 0, 0), payload);
    }

    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }

    /** The teacher enters room 1001 with an EnterRoom voucher, as the classroom calls IMHelper. */
    void enterTeacher() {
        // Timestamp is the current time in Unix seconds.
        String voucher = "{\"Command\":\"EnterRoom\",\"UserID\":501,\"UserName\":\"王老师\",\"UserType\":1,"
                + "\"Timestamp\":" + System.currentTimeMillis() / 1000 + ",\"ExtKey\":\"room1001\",\"RoomInfo\":"
                + "{\"HostID\":501,\"RoomType\":2,\"RoomID\":1001,\"RoomName\":\"英语小班课\",\"NeedPassword\":false,\"Password\":\"\"}}";
        String agreement = "eclass://" + Base64.encodeToString(voucher.getBytes(), Base64.NO_WRAP);
        IMHelper.init(activity, agreement, "MFQlAbhVQAZCqaEZTs", recorder(seen));
        // Returns once IMHelper reports that it joined the group.
        await(() -> last("onIMJoinGroup") != null);
    }

    /** A student (or a second login) through the SDK's session: register, then join the room. */
    ChatSession join(int userId, String name, List<String> events) {
        // The SDK is pointed at the server's IM port before the session is created.
        ImConfig.setImIp("127.0.0.1");
        ImConfig.setImPort(server.im.port());
        ChatSession[] session = new ChatSession[1];
        session[0] = new ChatSession(new IMListener() {
            @Override
            public void OnRegister(int result, int id, String account) {
                // Joins right after registration with the id it returned, whatever the result
                // code.
                session[0].joinGroup(ROOM, "eclass", id);
            }

            @Override
            public void OnJoinGroup(int result, String group, String members) {
                events.add("OnJoinGroup|" + members);
            }

            @Override
            public void OnUserJoinGroup(int result, String account, String name, int type) {
                events.add("OnUserJoinGroup|" + account + "|" + name + "|" + type);
            }

            @Override
            public void OnUserLeaveGroup(int result, String account, String name, int type, int quit) {
                events.add("OnUserLeaveGroup|" + account + "|" + name + "|" + type + "|" + quit);
            }

            @Override
            public void OnReceiveGroupMessage(String message) {
                events.add("OnReceiveGroupMessage|" + message);
            }

            @Override
            public void OnServerNotification(int code) {
                events.add("OnServerNotification|" + code);
            }

            @Override
            public void OnConnectionError(int errorCode) {
            }

            @Override
            public void OnGroupUserList(int result, String group, String members) {
            }

            @Override
            public void onLockUserAccount(int result, int id, int time) {
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        peers.add(session[0]);
        // User 501 registers as type 1 and everyone else as type 2.
        session[0].registerForce(userId, name, userId == 501 ? 1 : 2, "YOUR_APP_KEY");
        // Only non-teacher logins wait to appear in the room's member list.
        if (userId != 501) {
            await(() -> server.im.members(ROOM).contains(userId));
        }
        return session[0];
    }

    void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network is replaced; null means none.
        shadowOf(cm).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the connectivity receivers on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the latest line for the callback, or null if there is none. The "|" after the name
     * stops one callback name from matching another that starts with it.
     */
    String last(String callback) {
        String found = null;
        for (String e : seen) {
            if (e.startsWith(callback + "|")) {
                found = e;
            }
        }
        return found;
    }

    /**
     * The group user list, whiteboard and live data callbacks record nothing.
     */
    static OnIMListener recorder(List<String> seen) {
        return new OnIMListener() {
            public void onIMVoucherVerfity(String unix, boolean valid) {
                seen.add("onIMVoucherVerfity|" + valid);
            }

            public void onIMJoinGroup(String groupId, String memberList) {
                seen.add("onIMJoinGroup|" + groupId + "|" + memberList);
            }

            public void onIMGroupUserList(String groupId, String memberList) {
            }

            public void onIMUserJoinGroup(String account, String name, int type) {
                seen.add("onIMUserJoinGroup|" + account + "|" + name + "|" + type);
            }

            public void onIMUserLeaveGroup(String account, String name, int type, int leaveType) {
                seen.add("onIMUserLeaveGroup|" + account + "|" + name + "|" + type + "|" + leaveType);
            }

            public void onIMReceiveChatMsg(String data) {
                seen.add("onIMReceiveChatMsg|" + data);
            }

            public void onIMReceiveWhiteBoardData(String data) {
            }

            public void onIMReceiveLiveData(String data) {
            }

            public void onIMReuse(int errorCode) {
                seen.add("onIMReuse|" + errorCode);
            }

            public void onIMError(int errorCode) {
                seen.add("onIMError|" + errorCode);
            }

            public void onNetWorkStatus(boolean status) {
                seen.add("onNetWorkStatus|" + status);
            }
        };
    }

    /**
     * Fails with "timed out" once 10 s have passed while the condition is still false. Each round
     * idles the main looper so posted callbacks run, then sleeps 10 ms.
     */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
