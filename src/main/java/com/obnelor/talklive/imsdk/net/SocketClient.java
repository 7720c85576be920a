/*
 * Owns the TCP connection to the chat server. Its own thread reads the socket and feeds a
 * PacketReader thread, while the public request methods build packets and write them on the
 * caller's thread. Each request is an OutPacket payload behind a PacketHeader whose first value is
 * header size plus payload size; the second is taken from a shared sequence counter, except
 * unRegister and fetchAgInfo, which pass 0. The public session fields and the two IdNameMaps are
 * shared with the reader, which fills them from replies, and reconnect uses them to register and
 * rejoin. A Timer sends heartbeats every 5 seconds while userId is positive, and unRegister sets
 * closed so a lost connection ends the read loop instead of reconnecting.
 */
package com.obnelor.talklive.imsdk.net;

import android.util.Log;

import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class SocketClient.
 */
public class SocketClient extends Thread {

    /**
     * The socket.
     */
    private Socket socket;

    /**
     * The output stream.
     */
    DataOutputStream out;

    /**
     * The reserved.
     */
    private int reserved;
    /**
     * The parser.
     */
    PacketReader parser = null;

    /**
     * The user id map.
     */
    public IdNameMap userIdMap = new IdNameMap();

    /**
     * The group id map.
     */
    public IdNameMap groupIdMap = new IdNameMap();

    /**
     * The logger.
     */
    public FileLogger logger = new FileLogger();

    /**
     * The user id.
     */
    public int userId = ImConstants.RESULT_SUCCESS;

    /**
     * The account.
     */
    public String account = null;

    /**
     * The account type.
     */
    public int accountType = ImConstants.RESULT_SUCCESS;

    /**
     * The token.
     */
    public String token = null;

    /**
     * The group id.
     */
    public int groupId = 0;

    /**
     * The group name.
     */
    public String groupName = null;

    /**
     * The listener.
     */
    ChatListener listener = null;

    /**
     * The server host.
     */
    private String serverHost = ImConfig.getHost();

    /**
     * The server port.
     */
    private int serverPort = ImConfig.getPort();

    /**
     * The backoff.
     */
    private int backoff = 0;

    /**
     * The read buffer.
     */
    private byte[] readBuffer = new byte[1024];

    /**
     * The timer reference.
     */
    private Timer heartbeatTimer;

    /**
     * Set by unRegister: the session has ended, so a lost connection is not reconnected.
     */
    private volatile boolean closed = false;

    /**
     * Instantiates a new socket client.
     *
     * @param listener the listener
     */
    public SocketClient(ChatListener listener) {
        // Set before connect because connect reports failure through the listener.
        this.listener = listener;
        // The reader must exist before connect, which starts it, and before run, which feeds it.
        parser = new PacketReader(this, listener);
        // On failure neither thread nor the timer starts and out stays null, so a later write
        // throws and the send methods return their failure code.
        if (this.connect()) {
            /**
             * Start heart beat
             * 发送心跳包 保持长连接
             */
                startHeartbeat(this);
        }
    }

    /**
     * Lock user account.
     *
     * @param userId   the user id
     * @param lockTime the lock time
     * @return the int
     */
    public int lockUserAccount(int userId, int lockTime) {
        // 聊天室 解禁/禁言
        logger.writeLog("sdk: lockUserAccount(" + Integer.toString(userId) + ", type:" +
                Integer.toString(lockTime));
        // Only negative ids are rejected; 0 passes.
        if (userId < ImConstants.RESULT_SUCCESS)
            return ImConstants.ERROR_INVALID_ARGUMENT;

        OutPacket outPacket = new OutPacket();
        outPacket.writeInt(userId);
        outPacket.writeInt(lockTime);

        // send the packet
        int nHeaderLen = PacketHeader.HEADER_SIZE;
        // offset is the number of bytes written so far, i.e. the payload size.
        int nPayLoadLen = outPacket.offset;
        int sequenceValue = nextSequence();
        // The parameter shadows the field, so the header carries the target user's id here, not
        // this client's.
        PacketHeader header = new PacketHeader(nHeaderLen + nPayLoadLen, sequenceValue,
                ImConstants.CMD_LOCK_USER_ACCOUNT, nPayLoadLen, 0, userId, 0, 0);
        Packet packet = new Packet(header, outPacket);

        try {
            // Any write failure returns ERROR_SEND_FAILED without calling listener.onError.
            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Join group.
     *
     * @param groupId    the group id
     * @param groupName  the group name
     * @param friendUser the friend user
     * @return the int
     */
    public int joinGroup(int groupId, String groupName, int friendUser) {
        logger.writeLog("sdk: JoinGroup(" + Integer.toString(groupId) + "," + groupName + ")");

        // Group ids must be positive.
        if (groupId <= ImConstants.RESULT_SUCCESS) // 群组id必须大于0
            return ImConstants.ERROR_INVALID_ARGUMENT;

        // Stored before sending, so reconnect rejoins this group even if this write fails.
        this.groupId = groupId;
        this.groupName = groupName;

        try {
            // 加入群组包
            OutPacket outPacket = new OutPacket();
            outPacket.writeInt(groupId);
            outPacket.writeString(groupName);

            // send the packet
            int nHeaderLen = PacketHeader.HEADER_SIZE;
            int nPayLoadLen = outPacket.offset;
            int sequenceValue = nextSequence();

            // An unregistered client (userId 0) adopts friendUser as its own id for good, which
            // also lets the heartbeat timer start sending.
            if (userId == 0) {
                System.out.print("userid是不是为0，如果是则使用服务器返回来的新userid");
                userId = friendUser;
            }

            PacketHeader header = new PacketHeader(nHeaderLen + nPayLoadLen, sequenceValue,
                    ImConstants.CMD_JOIN_GROUP, nPayLoadLen, 0, userId, 0, 0);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Register.
     *
     * @param userId      the user id
     * @param account     the account
     * @param accountType the account type
     * @param token       the token
     * @return the int
     */
    public int register(int userId, String account,
                         int accountType, String token) {
        logger.writeLog("sdk: register(" + Integer.toString(userId) + ","
                + account + Integer.toString(accountType) + ","
                + "***" + ")");
        // Same rule as lockUserAccount: negative ids are rejected.
        if (userId < ImConstants.RESULT_SUCCESS)
            return ImConstants.ERROR_INVALID_ARGUMENT;

        // Credentials are kept before sending so reconnect can repeat the registration; the log
        // above masks the token with ***.
        this.userId = userId;
        this.account = account;
        this.accountType = accountType;
        this.token = token;

        try {
            // 连接服务器登陆用户包
            OutPacket outPacket = new OutPacket();
            outPacket.writeInt(userId);
            outPacket.writeString(account);
            outPacket.writeInt(accountType);
            outPacket.writeString(token);
            // Payload order is userId, account, accountType, token, client string; the answer
            // arrives as CMD_ON_REGISTER in the reader.
            outPacket.writeString("Android SDK 1.6");

            // send the packet
            int lengthOfHeader = PacketHeader.HEADER_SIZE;
            int lengthOfPayload = outPacket.offset;
            int sequenceValue = nextSequence();
            PacketHeader header = new PacketHeader(lengthOfHeader + lengthOfPayload, sequenceValue,
                    ImConstants.CMD_REGISTER, lengthOfPayload, 0, userId, 0, 0);

            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            return ImConstants.ERROR_SEND_FAILED;
        }

        // Success only means the bytes were written; the server's result comes later through
        // OnRegister.
        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Send group message.
     *
     * @param mode      the mode
     * @param groupName the group name
     * @param body      the body
     * @return the int
     */
    public int sendGroupMessage(int mode, String groupName, String body) {
        // 发送群组消息
        String string = "sdk: SendGroupMessage(" + groupName + "," + body + ")";
        // Mode 2 is MODE_GROUP; only then is the extra writeLog flag passed.
        if (mode == 2) {
            logger.writeLog(string, true);
        } else {
            logger.writeLog(string);
        }

        try {
            // findIdByName returns -1 when no entry matches, so an unknown group name puts -1 in
            // the header.
            int groupIdx = groupIdMap.findIdByName(groupName);// 群组名称
            // The group name is also looked up in userIdMap, giving -1 unless that map holds an
            // entry with exactly this name.
            int userIdy = userIdMap.findIdByName(groupName);

            // 发送群组消息包
            OutPacket outPacket = new OutPacket();
            // Written raw, matching the readRawString the reader uses for incoming messages.
            outPacket.writeRawString(body);

            // send the packet
            int lengthOfHeader = PacketHeader.HEADER_SIZE;
            int lengthOfPayload = outPacket.offset;
            int sequenceValue = nextSequence();
            PacketHeader header = new PacketHeader(lengthOfHeader + lengthOfPayload, sequenceValue,
                    ImConstants.CMD_SEND_GROUP_MESSAGE, lengthOfPayload, mode, userId, groupIdx, userIdy);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            // Unlike register and lockUserAccount, a failure here is also reported through
            // listener.onError.
            e.printStackTrace();
            Log.e("error", "SendGroupMessage");
            listener.onError(ImConstants.ERROR_SEND_FAILED);
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Leave group.
     *
     * @param groupName the group name
     * @return the int
     */
    public int leaveGroup(String groupName) {
        logger.writeLog("sdk: LeaveGroup(" + groupName + ")");

        try { // 退出群组
            // An unknown group name yields -1, which is then sent as the group id.
            Integer groupIdx = groupIdMap.findIdByName(groupName);

            // 退出群组包
            OutPacket outPacket = new OutPacket();
            outPacket.writeInt(groupIdx);

            // send the packet
            int nHeaderLen = PacketHeader.HEADER_SIZE;
            int nPayloadLen = outPacket.offset;
            int sequenceID = nextSequence();
            PacketHeader header = new PacketHeader(nHeaderLen + nPayloadLen, sequenceID,
                    ImConstants.CMD_LEAVE_GROUP, nPayloadLen, 0, userId, 0, 0);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "LeaveGroup");
            listener.onError(ImConstants.ERROR_SEND_FAILED);
            return ImConstants.ERROR_SEND_FAILED;
        }
        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Send message.
     *
     * @param toName the to name
     * @param body   the body
     * @return the int
     */
    public int sendMessage(String toName, String body) {
        logger.writeLog("sdk: SendMessage(" + toName + "," + body + ")");

        try {
            int toIdx = Integer.parseInt(toName.substring(0, toName.indexOf(':')));
            // The same full account name is looked up in userIdMap and gives -1 if absent.
            int toIdy = userIdMap.findIdByName(toName);

            // 发送信息包
            OutPacket outPacket = new OutPacket();
            outPacket.writeRawString(body);

            // send the packet
            int nHeaderLen = PacketHeader.HEADER_SIZE;
            int nPayloadLen = outPacket.offset;
            int sequenceID = nextSequence();
            PacketHeader header = new PacketHeader(nHeaderLen + nPayloadLen, sequenceID,
                    ImConstants.CMD_SEND_MESSAGE, nPayloadLen, 0,
                    userId, toIdx, toIdy);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "SendMessage");
            listener.onError(ImConstants.ERROR_SEND_FAILED);
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Start heartbeat.
     *
     * @param client the client
     */
    public void startHeartbeat(SocketClient client) {
        // 发送心跳包
        heartbeatTimer = new java.util.Timer();
        // Runs first immediately and then every 5000 ms on the Timer's own thread, separate from
        // the socket and reader threads.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Nothing is sent until a positive userId exists; a successful unregister reply
                // sets it back to 0.
                if (client.userId > ImConstants.RESULT_SUCCESS) {
                    // No register or heartbeat reply for over 30 seconds: the listener is told and
                    // this tick sends nothing. It repeats every tick until lastActiveTime is
                    // refreshed.
                    if (System.currentTimeMillis() - parser.lastActiveTime > 30000) {
                        client.listener.OnLostConnection(ImConstants.ERROR_LOST_CONNECTION);
                        return;
                    }

                    OutPacket outPacket = new OutPacket();

                    int nHeaderLen = PacketHeader.HEADER_SIZE;
                    int nPayLoadLen = 0;
                    // A heartbeat has an empty payload but still takes a sequence number.
                    int sequenceValue = nextSequence();

                    PacketHeader header = new PacketHeader(nHeaderLen + nPayLoadLen, sequenceValue,
                            ImConstants.CMD_HEARTBEAT,
                            nPayLoadLen, 0, client.userId, 0, 0);
                    Packet packet = new Packet(header, outPacket);
                    try {
                        client.out.write(packet.data, 0, packet.length);
                        client.out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error", "StartTimer");
                        client.logger.writeLog("timer: sending heartbeat packet error!");
                        client.listener.onError(ImConstants.ERROR_SEND_FAILED);
                    }
                }
            }
        }, 0, 5000); // heartbeats every 5 seconds
    }

    /**
     * Connect.
     * @return sucess
     */
    public boolean connect() {
        try {
            Logger.print("socket connect");
            // A blocking connect on the calling thread, which is the constructor's thread on first
            // use.
            socket = new Socket(serverHost, serverPort);
            out = new DataOutputStream(socket.getOutputStream());

            // Both threads start only once out exists. Starting a thread twice throws
            // IllegalThreadStateException, so a second call to connect ends in the catch and
            // reports ERROR_CONNECT.
            this.start();
            parser.start();
        } catch (Exception e) {
            listener.OnConnectionError(ImConstants.ERROR_CONNECT);
            return false;
        }

        return true;
    }

    /**
     * Register force.
     *
     * @param userId      the user id
     * @param account     the account
     * @param accountType the account type
     * @param password    the password
     * @return the int
     */
    public int registerForce(int userId, String account, int accountType, String password) {
        logger.writeLog("sdk: RegisterForce(" + Integer.toString(userId) + "," + account +
                Integer.toString(accountType) + "," + "***" + ")");
        // Same rule as register: negative ids are rejected.
        if (userId < ImConstants.RESULT_SUCCESS)
            return ImConstants.ERROR_INVALID_ARGUMENT;

        this.userId = userId;
        this.account = account;
        this.accountType = accountType;
        // The password is stored as the token, so reconnect re-sends it through register with
        // CMD_REGISTER, not CMD_REGISTER_FORCE.
        this.token = password;

        try {
            OutPacket outPacket = new OutPacket();
            outPacket.writeInt(userId);
            outPacket.writeString(account);
            outPacket.writeInt(accountType);
            outPacket.writeString(password);
            outPacket.writeString("Android SDK 1.6");

            // send the packet
            int lengthOfHeader = PacketHeader.HEADER_SIZE;
            int lengthOfPayload = outPacket.offset;
            int sequenceValue = nextSequence();

            PacketHeader header = new PacketHeader(lengthOfHeader + lengthOfPayload, sequenceValue,
                    ImConstants.CMD_REGISTER_FORCE, lengthOfPayload, 0, userId, 0, 0);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            // On failure this reports through onError and returns ERROR_REGISTER_FAILED instead of
            // ERROR_SEND_FAILED.
            listener.onError(ImConstants.ERROR_REGISTER_FAILED);
            return ImConstants.ERROR_REGISTER_FAILED;
        }
        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Reconnect.
     * 重新连接服务器，成功后重新注册并加入群组
     */
    public void reconnect() {
        try {
            // backoff is in seconds; the first call waits 0.
            Thread.sleep(backoff * 1000);
            try {
                // backoff is doubled before the attempt and reset only on success, so successive
                // failed attempts wait 0, 2, 4, 8 seconds and so on.
                if (backoff == 0)
                    backoff = 1;
                backoff *= 2;
                // Only socket and out are replaced; reading resumes when run loops and takes the
                // new socket's input stream.
                socket = new Socket(serverHost, serverPort);
                out = new DataOutputStream(socket.getOutputStream());
                backoff = 0;

                // 从新进行注册
                if (userId > ImConstants.RESULT_SUCCESS) {
                    int result = register(userId, account, accountType, token);
                    if (result == ImConstants.RESULT_SUCCESS) {
                        if (groupId > ImConstants.RESULT_SUCCESS)
                            joinGroup(groupId, groupName, groupId);
                    }
                }
            } catch (Exception e) {
                // After a failed attempt, run loops and getInputStream on the closed socket throws
                // an IOException, which calls reconnect again with the larger backoff; that is how
                // retries continue.
                listener.OnConnectionError(ImConstants.ERROR_RECONNECT_FAILED);
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    /**
     * Un register.
     *
     * @return the int
     */
    public int unRegister() {
        logger.writeLog("sdk: UnRegister()");
        // Set before sending, so the read error that follows the server closing the connection
        // ends run instead of reconnecting.
        closed = true;

        try {
            OutPacket outPacket = new OutPacket();

            // send the packet
            int lengthOfHeader = PacketHeader.HEADER_SIZE;
            int lengthOfPayload = 0;
            // Sequence 0 is used instead of nextSequence.
            int sequenceValue = 0;

            PacketHeader header = new PacketHeader(lengthOfHeader + lengthOfPayload, sequenceValue,
                    ImConstants.CMD_UNREGISTER, lengthOfPayload, 0, userId, 0, 0);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();

            // The timer is cancelled only after a successful write; if the write throws,
            // heartbeats keep running.
            heartbeatTimer.cancel();
            // the server answers and closes the connection, which ends the reading
            socket.shutdownOutput();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "UnRegister");
            listener.onError(ImConstants.ERROR_SEND_FAILED);
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Fetch ag info.
     * 发送获取clinet 注册信息
     * @return the int
     */
    public int fetchAgInfo() {
        // Called by the reader after a successful register reply; the server's answer is handled
        // in the reader's CMD_FETCH_AG_INFO case.
        logger.writeLog("sdk: FetchAgInfo()");

        try {
            OutPacket outPacket = new OutPacket();

            // send the packet
            int lengthOfHeader = PacketHeader.HEADER_SIZE;
            int lengthOfPayload = 0;
            // Sequence 0 here as well, like unRegister.
            int sequenceValue = 0;

            PacketHeader header = new PacketHeader(lengthOfHeader + lengthOfPayload, sequenceValue,
                    ImConstants.CMD_FETCH_AG_INFO,
                    lengthOfPayload, 0, userId, 0, 0);
            Packet packet = new Packet(header, outPacket);

            out.write(packet.data, 0, packet.length);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "FetchAgInfo");
            listener.onError(ImConstants.ERROR_SEND_FAILED);
            return ImConstants.ERROR_SEND_FAILED;
        }

        return ImConstants.RESULT_SUCCESS;
    }

    /**
     * Packet.packetCount is static and shared by every client; the lock on Packet.class keeps
     * increments from caller threads and the timer thread from colliding.
     */
    private static int nextSequence() {
        synchronized (Packet.class) {
            return ++Packet.packetCount;
        }
    }

    /**
     * Reads from the socket and feeds the parser; on a read error closes the
     * socket, reconnects and starts reading again, unless unRegister has ended the session.
     */
    @Override
    public void run() {
        // The outer loop opens a new stream on whatever socket is current after each reconnect.
        while (true) {
            try {
                // Wrapped again on every pass because reconnect replaces socket.
                DataInputStream stream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    // Reads at most 1024 bytes into the shared readBuffer; feedBytes copies them
                    // before the next read overwrites it.
                    int read = stream.read(readBuffer, 0, 1024);
                    // End of stream is turned into an IOException so it takes the same
                    // close-and-reconnect path as a read error.
                    if (read < 0)
                        throw new IOException("connection closed by the server");
                    if (read > 0) {
                        parser.feedBytes(readBuffer, read);
                    }
                }
            } catch (IOException e) {
                // The broken socket is closed before reconnect replaces it.
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // After unRegister the loop exits and this thread ends without reconnecting.
                if (closed)
                    break;
                reconnect();
            }
        }
    }
}
