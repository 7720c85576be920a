package stubserver.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the classroom's IM server (TCP, the frames of com.obnelor.talklive.imsdk.net):
 * register, join a group with its member list, relay group messages to the other members, leave,
 * heartbeat echo, and a second login with the same id ends the first. Frames are a header of eight
 * big-endian ints (total length, sequence, command, payload length, mode, user id, x, y) and the
 * payload; strings are int16 (bytes+1), bytes, 0. The chat messages relayed are kept per group for
 * the history call ({@link ImRoutes}).
 */
public class ImServer {

    static final int REGISTER = 2016100, UNREGISTER = 2016101, REGISTER_FORCE = 2016102, JOIN_GROUP = 2016103,
            LEAVE_GROUP = 2016104, SEND_GROUP_MESSAGE = 2016106, HEARTBEAT = 2016107, FETCH_AG_INFO = 2016108,
            LOCK_USER_ACCOUNT = 2016113, ON_REGISTER = 2016200, ON_UNREGISTER = 2016201, ON_JOIN_GROUP = 2016202,
            ON_LEAVE_GROUP = 2016203, ON_USER_JOIN_GROUP = 2016204, ON_USER_LEAVE_GROUP = 2016205,
            ON_SERVER_NOTIFICATION = 2016206, ON_LOCK_USER_ACCOUNT = 2016211;
    static final String HOST = "127.0.0.1";

    /** A chat message relayed to a group. */
    public static class Chat {
        public final int userId;
        public final int userType;
        public final String userName;
        public final String dateTime;
        public final String payload;

        Chat(Conn c, String payload) {
            this.userId = c.userId;
            this.userType = c.userType;
            this.userName = c.name;
            this.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            this.payload = payload;
        }
    }

    /** One client connection and the login it carries. */
    class Conn {
        final Socket socket;
        final OutputStream out;
        int userId;
        int userType;
        String name = "";
        String appKey = "";
        int groupId;
        String groupName = "";

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Writes one frame with a single write(). */
        synchronized void send(int cmd, byte[] payload) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            try {
                for (int word : new int[]{32 + payload.length, 0, cmd, payload.length, 0, 0, 0, 0}) {
                    d.writeInt(word);
                }
                d.write(payload);
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Builds a payload of ints and strings. */
    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(b);

        Out i(int v) {
            try {
                d.writeInt(v);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return this;
        }

        Out s(String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            try {
                d.writeShort(bytes.length + 1);
                d.write(bytes);
                d.write(0);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return this;
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }

    /** Reads ints and strings of a payload. */
    static class In {
        final DataInputStream d;

        In(byte[] payload) {
            d = new DataInputStream(new java.io.ByteArrayInputStream(payload));
        }

        int i() throws IOException {
            return d.readInt();
        }

        String s() throws IOException {
            int len = d.readShort();
            if (len <= 0) {
                return "";
            }
            byte[] bytes = new byte[len];
            d.readFully(bytes);
            return new String(bytes, 0, len - 1, StandardCharsets.UTF_8);
        }
    }

    private final ServerSocket server;
    private final Set<Conn> conns = new LinkedHashSet<>();
    /** The connection that holds each user id's login. */
    private final Map<Integer, Conn> logins = new HashMap<>();
    /** Members of each group, in the order they joined. */
    private final Map<Integer, Set<Conn>> groups = new HashMap<>();
    private final Map<Integer, List<Chat>> chats = new HashMap<>();
    private int nextGuestId = 900000;

    private ImServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts listening on 127.0.0.1 (port 0: any free port). */
    public static ImServer start(int port) throws IOException {
        ImServer s = new ImServer(port);
        Thread t = new Thread(s::accept, "im-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Conn c : conns) {
                c.close();
            }
        }
    }

    /** The user ids in a group, in the order they joined. */
    public synchronized List<Integer> members(int groupId) {
        List<Integer> ids = new ArrayList<>();
        for (Conn c : groups.getOrDefault(groupId, new LinkedHashSet<>())) {
            ids.add(c.userId);
        }
        return ids;
    }

    /** The chat messages relayed to a group, oldest first. */
    public synchronized List<Chat> chats(int groupId) {
        return new ArrayList<>(chats.getOrDefault(groupId, new ArrayList<>()));
    }

    /** Drops a user's connection as a lost network link would. */
    public synchronized void drop(int userId) {
        Conn c = logins.get(userId);
        if (c != null) {
            c.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Conn c = new Conn(socket);
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(() -> read(c), "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 32 || length > 10240) {
                    break;
                }
                int[] words = new int[8];
                words[0] = length;
                for (int k = 1; k < 8; k++) {
                    words[k] = in.readInt();
                }
                byte[] payload = new byte[length - 32];
                in.readFully(payload);
                synchronized (this) {
                    handle(c, words[2], payload);
                }
            }
        } catch (IOException ignored) {
            // closed
        }
        synchronized (this) {
            leave(c);
            if (logins.get(c.userId) == c) {
                logins.remove(c.userId);
            }
            conns.remove(c);
        }
        c.close();
    }

    private void handle(Conn c, int cmd, byte[] payload) throws IOException {
        In in = new In(payload);
        switch (cmd) {
            case REGISTER:
            case REGISTER_FORCE: {
                int userId = in.i();
                String name = in.s();
                int type = in.i();
                String appKey = in.s();
                Conn old = logins.get(userId == 0 ? -1 : userId);
                if (old != null && old != c) {
                    // the first login ends: it is told so and leaves its group
                    old.send(ON_SERVER_NOTIFICATION, new Out().i(-403).bytes());
                    leave(old);
                    old.userId = 0;
                }
                c.userId = userId == 0 ? nextGuestId++ : userId;
                c.name = name;
                c.userType = type;
                c.appKey = appKey;
                logins.put(c.userId, c);
                c.send(ON_REGISTER, new Out().i(0).i(c.userId).i(type).s(name).s(appKey).bytes());
                break;
            }
            case FETCH_AG_INFO:
                c.send(FETCH_AG_INFO, new Out().i(0).i(0).bytes());
                break;
            case JOIN_GROUP: {
                int groupId = in.i();
                String groupName = in.s();
                if (c.userId == 0 || groupId <= 0) {
                    c.send(ON_JOIN_GROUP, new Out().i(-418).i(groupId).i(0).i(0).s(groupName).s(c.appKey).bytes());
                    break;
                }
                if (c.groupId != groupId) {
                    leave(c);
                }
                Set<Conn> members = groups.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
                boolean fresh = members.add(c);
                c.groupId = groupId;
                c.groupName = groupName;
                Out list = new Out().i(0).i(groupId).i(members.size()).i(c.userId).s(groupName).s(c.appKey);
                for (Conn m : members) {
                    list.i(m.userId).i(m.userType).s(m.name).i(0).s(m.appKey).s(HOST);
                }
                c.send(ON_JOIN_GROUP, list.bytes());
                if (fresh) {
                    byte[] joined = new Out().i(0).i(groupId).i(c.userId).i(c.userType).s(c.name).i(0).s(c.appKey).s(HOST).bytes();
                    for (Conn m : members) {
                        if (m != c) {
                            m.send(ON_USER_JOIN_GROUP, joined);
                        }
                    }
                }
                break;
            }
            case LEAVE_GROUP: {
                int groupId = c.groupId;
                if (leave(c)) {
                    c.send(ON_LEAVE_GROUP, new Out().i(0).i(groupId).s(c.groupName).s(c.appKey).bytes());
                }
                break;
            }
            case UNREGISTER:
                leave(c);
                if (logins.get(c.userId) == c) {
                    logins.remove(c.userId);
                }
                c.userId = 0;
                c.send(ON_UNREGISTER, new Out().i(0).bytes());
                break;
            case SEND_GROUP_MESSAGE: {
                Set<Conn> members = groups.get(c.groupId);
                if (members == null || !members.contains(c)) {
                    break;
                }
                String text = new String(payload, 0, Math.max(0, payload.length - 1), StandardCharsets.UTF_8);
                if (isChat(text)) {
                    chats.computeIfAbsent(c.groupId, k -> new ArrayList<>()).add(new Chat(c, text));
                }
                for (Conn m : members) {
                    if (m != c) {
                        m.send(SEND_GROUP_MESSAGE, payload);
                    }
                }
                break;
            }
            case HEARTBEAT:
                c.send(HEARTBEAT, new byte[0]);
                break;
            case LOCK_USER_ACCOUNT: {
                int userId = in.i();
                int lockTime = in.i();
                c.send(ON_LOCK_USER_ACCOUNT, new Out().i(0).i(userId).i(lockTime).bytes());
                break;
            }
            default:
                break;
        }
    }

    private static boolean isChat(String text) {
        try {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("message");
            return message != null && "chat".equals(message.get("type").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Takes a connection out of its group and tells the other members; false when it was in none. */
    private boolean leave(Conn c) {
        Set<Conn> members = groups.get(c.groupId);
        if (members == null || !members.remove(c)) {
            return false;
        }
        byte[] left = new Out().i(0).i(c.groupId).i(c.userId).i(c.userType).s(c.name).i(0).s(c.appKey).s(HOST).bytes();
        for (Conn m : members) {
            m.send(ON_USER_LEAVE_GROUP, left);
        }
        c.groupId = 0;
        return true;
    }
}
