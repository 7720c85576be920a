/*
 * Runs as its own thread that turns the raw bytes SocketClient reads into framed packets and hands
 * each to ChatListener callbacks. feedBytes, called on the socket thread, copies each read into a
 * synchronized ChunkQueue. run polls that queue, appends chunks to a growable buffer, reads a
 * 4-byte length prefix, checks it, builds a PacketHeader and slices out the payload.
 * dispatchPacket then decodes the payload field by field in the order each reply lays it out,
 * fills the client's id maps and session fields, and calls the listener. A successful register
 * reply triggers fetchAgInfo, and an unregister reply sets closed, which ends the loop.
 */
package com.obnelor.talklive.imsdk.net;

import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.obnelor.talklive.imsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Reads incoming packets and dispatches them to the listener.
 */
public class PacketReader extends Thread {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "DataParser";

    /**
     * The chunk queue.
     */
    private ChunkQueue chunkQueue = new ChunkQueue();

    /**
     * The byte queue.
     */
    private Queue<Byte> byteQueue = new LinkedList<>();

    /**
     * The header.
     */
    PacketHeader header = null;

    /**
     * The header bytes.
     */
    private byte[] headerBytes = new byte[PacketHeader.HEADER_SIZE];

    /**
     * The payload.
     */
    byte[] payload = null;

    /**
     * The closed.
     */
    boolean closed = false;

    /**
     * The payload length.
     */
    Integer payloadLength = 0;

    /**
     * The current packet.
     */
    InPacket currentPacket = null;

    /**
     * The client.
     */
    SocketClient client = null;

    /**
     * The last active time.
     */
    public long lastActiveTime = 0;

    /**
     * The buffer.
     * 缓冲区，默认 (10240)
     */
    private byte[] buffer = new byte[10240];

    /**
     * The temp buffer.
     */
    private byte[] tempBuffer = new byte[10240];

    /**
     * The max packet size.
     */
    private int maxPacketSize = 10240;

    /**
     * The buffer length.
     */
    private int bufferLength = 0;

    /**
     * The length bytes.
     */
    private byte[] lengthBytes = new byte[4];

    /**
     * The listener.
     */
    ChatListener listener;

    /**
     * Instantiates a new data parser.
     *
     * @param client   the client
     * @param listener the listener
     */
    public PacketReader(SocketClient client, ChatListener listener) {
        // The client supplies the session fields, id maps and logger that dispatchPacket updates;
        // this thread is not started here but by SocketClient.connect.
        this.client = client;
        this.listener = listener;
    }

    /**
     * Dispatch packet.
     *
     * @param packet the packet
     */
    private void dispatchPacket(Packet packet) {
        String userName;
        String accountName;
        int userId;
        // The switch key is the header's length field, matched against the command constants.
        // Every case reads the payload strictly in wire order, so skipping or reordering one read
        // shifts every later field.
        switch (packet.header.length) {
            case ImConstants.CMD_ON_REGISTER:
                // A register reply counts as activity, so the heartbeat timer's 30-second check
                // starts from here.
                lastActiveTime = System.currentTimeMillis();
                int result = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                int accountType = packet.inPacket.readInt();
                userName = packet.inPacket.readString();
                String appKey = packet.inPacket.readString();
                accountName = "" + userId + ":" + client.account + "@" + appKey + "." + accountType;
                listener.OnRegister(result, userId, accountName);
                client.logger.writeLog("server: OnRegister(" + result + "," + userId + "," + accountType + "," + userName + "," + appKey + ")");
                if (result == ImConstants.RESULT_SUCCESS) {
                    // On success accountType is mapped to userName, then the full list of
                    // (accountType, account) pairs is requested; the CMD_FETCH_AG_INFO case stores
                    // that answer.
                    client.userIdMap.put(accountType, userName);
                    client.fetchAgInfo();
                }
                break;
            case ImConstants.CMD_ON_UNREGISTER:
                result = packet.inPacket.readInt();
                listener.OnUnRegister(result);
                client.logger.writeLog("server: OnUnRegister(" + result + ")");
                // the answer to unregister is the session's last packet
                closed = true;
                // Resetting userId to 0 makes the heartbeat timer's userId > 0 test fail, so
                // heartbeats stop; account and token are cleared so reconnect has nothing to
                // re-register with.
                if (result == ImConstants.RESULT_SUCCESS) {
                    client.userId = 0;
                    client.account = null;
                    client.accountType = 0;
                    client.token = null;
                }
                break;
            case ImConstants.CMD_ON_JOIN_GROUP:
                result = packet.inPacket.readInt();
                int groupId = packet.inPacket.readInt();
                int groupNumber = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                userName = packet.inPacket.readString();
                String joinedGroupAppKey = packet.inPacket.readString();
                // 群组的完整名称
                String groupAccountName = "g:" + groupId + "@" + joinedGroupAppKey + "." + userName;
                MemberInfo memberInfo = new MemberInfo();
                List<MemberInfo.ListBean> listBeens = new ArrayList<>();
                // The result string is set to "RESULT_SUCCESS" whatever the code is; the listener
                // gets the real code as a separate argument.
                memberInfo.setResult("RESULT_SUCCESS");
                // Each member record is id, type, name, an unused int, appKey, host, in that
                // order; groupNumber comes from the packet itself.
                for (int i = 0; i < groupNumber; i++) {
                    int memberId = packet.inPacket.readInt();
                    int type = packet.inPacket.readInt();
                    String memberName = packet.inPacket.readString();
                    // Read and discarded only to move past the field so appKey and host line up.
                    packet.inPacket.readInt();
                    String memberAppKey = packet.inPacket.readString();
                    String host = packet.inPacket.readString();
                    String name = "" + memberId + ":" + memberName + "@" + host + "." + memberAppKey;
                    MemberInfo.ListBean listBean = new MemberInfo.ListBean();
                    listBean.setUserid(memberId + "");
                    listBean.setUsername(memberName);
                    listBean.setType(type);
                    listBean.setAccount(name);
                    listBeens.add(listBean);
                }

                memberInfo.setList(listBeens);
                // The member list is serialized to JSON with Gson and passed as OnJoinGroup's
                // third argument.
                final String s = new com.google.gson.Gson().toJson(memberInfo);
                if (result == ImConstants.RESULT_SUCCESS) {
                    // Stored only on success so that name-based lookups in SocketClient resolve
                    // only groups this client actually joined.
                    client.userIdMap.put(userId, userName);
                    client.groupIdMap.put(groupId, groupAccountName);
                }
                listener.OnJoinGroup(result, groupAccountName, s);
                client.logger.writeLog("server: OnJoinGroup(" + result + "," + groupAccountName + "," + s + ")");
                break;
            case ImConstants.CMD_ON_LEAVE_GROUP:
                result = packet.inPacket.readInt();
                groupId = packet.inPacket.readInt();
                String groupSuffix = packet.inPacket.readString();
                String leftGroupAppKey = packet.inPacket.readString();
                // 群组的完整名称
                groupAccountName = "g:" + groupId + "@" + leftGroupAppKey + "." + groupSuffix;
                listener.OnLeaveGroup(result, groupAccountName);
                client.logger.writeLog("server: OnLeaveGroup(" + result + "," + groupAccountName + ")");

                // Clearing groupId keeps reconnect from rejoining, since it rejoins only when
                // groupId > 0.
                if (result == ImConstants.RESULT_SUCCESS) {
                    client.groupId = 0;
                    client.groupName = null;
                }
                break;
            case ImConstants.CMD_ON_USER_JOIN_GROUP:
                result = packet.inPacket.readInt();
                groupId = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                // measure is only forwarded to the listener and log.
                int measure = packet.inPacket.readInt();
                userName = packet.inPacket.readString();
                // Unused int read to keep appKey and host aligned, the same layout as the member
                // records.
                packet.inPacket.readInt();
                String joinedUserAppKey = packet.inPacket.readString();
                String host = packet.inPacket.readString();
                String joinedUserAccountName = "" + userId + ":" + userName + "@" + host + "." + joinedUserAppKey;
                listener.OnUserJoinGroup(result, joinedUserAccountName, userName, measure);
                client.logger.writeLog("server: OnUserJoineGroup(" + groupId + "," + userId + "," + measure + "," +
                        userName + ")");
                break;
            case ImConstants.CMD_ON_USER_LEAVE_GROUP:
                result = packet.inPacket.readInt();
                groupId = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                measure = packet.inPacket.readInt();
                userName = packet.inPacket.readString();
                packet.inPacket.readInt();
                String leftUserAppKey = packet.inPacket.readString();
                String leftUserHost = packet.inPacket.readString();
                // type is the final field, read after the host, and is forwarded to
                // OnUserLeaveGroup.
                short type = packet.inPacket.readShort((short) 1);
                String leftUserAccountName = "" + userId + ":" + userName + "@" + leftUserHost + "." + leftUserAppKey;
                listener.OnUserLeaveGroup(result, leftUserAccountName, userName, measure, type);
                client.logger.writeLog("server: OnUserLeaveGroup(" + groupId + "," + leftUserAccountName + "," +
                        userName + "," + measure + ")");
                break;
            case ImConstants.CMD_SEND_MESSAGE:
                // The whole payload is taken as one raw string and passed to the listener
                // undecoded.
                String from = packet.inPacket.readRawString();
                listener.OnReceiveMessage(from);
                client.logger.writeLog("server: IM_COMMAND_MESSAGE(" + from + ")");
                break;
            case ImConstants.CMD_SEND_GROUP_MESSAGE:
                // 监听群组所发的消息
                String gMessage = packet.inPacket.readRawString();
                Logger.debug("gMessage", packet.header.userType + "|||" + gMessage);
                listener.OnReceiveGroupMessage(gMessage);
                // The extra true argument matches what sendGroupMessage passes to writeLog for
                // mode 2.
                client.logger.writeLog("server: IM_COMMAND_GMESSAGE(" + gMessage + ")", true);
                break;
            case ImConstants.CMD_HEARTBEAT:
                // Nothing in the body
                lastActiveTime = System.currentTimeMillis();
                break;
            case ImConstants.CMD_FETCH_AG_INFO:
                // result, count, then (accountType, account) pairs
                result = packet.inPacket.readInt();
                int count = packet.inPacket.readInt();
                // Every pair is read regardless of result, but pairs are stored in userIdMap only
                // on success.
                for (int i = 0; i < count; i++) {
                    int pairAccountType = packet.inPacket.readInt();
                    String pairAccount = packet.inPacket.readString();
                    if (result == ImConstants.RESULT_SUCCESS)
                        client.userIdMap.put(pairAccountType, pairAccount);
                }
                break;
            case ImConstants.CMD_ON_SERVER_NOTIFICATION:
                result = packet.inPacket.readInt();
                listener.OnServerNotification(result);
                client.logger.writeLog("server: parse_OnServerNotification(" + result + ")");
                break;
            case ImConstants.CMD_ON_GROUP_USER_LIST:
                result = packet.inPacket.readInt();
                groupId = packet.inPacket.readInt();
                groupNumber = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                userName = packet.inPacket.readString();
                String listedGroupAppKey = packet.inPacket.readString();
                // 群组的完整名称
                groupAccountName = "g:" + groupId + "@" + listedGroupAppKey + "." + userName;
                MemberInfo memberListInfo = new MemberInfo();
                List<MemberInfo.ListBean> memberListBeans = new ArrayList<>();
                memberListInfo.setResult("RESULT_SUCCESS");
                for (int i = 0; i < groupNumber; i++) {
                    int memberId = packet.inPacket.readInt();
                    int memberType = packet.inPacket.readInt();
                    String memberName = packet.inPacket.readString();
                    packet.inPacket.readInt();
                    String memberAppKey = packet.inPacket.readString();
                    String memberHost = packet.inPacket.readString();
                    String name = "" + memberId + ":" + memberName + "@" + memberHost + "." + memberAppKey;

                    MemberInfo.ListBean listBean = new MemberInfo.ListBean();
                    listBean.setUserid(memberId + "");
                    listBean.setUsername(memberName);
                    listBean.setType(memberType);
                    listBean.setAccount(name);
                    memberListBeans.add(listBean);
                }

                memberListInfo.setList(memberListBeans);
                final String memberListJson = new com.google.gson.Gson().toJson(memberListInfo);
                listener.OnGroupUserList(result, groupAccountName, memberListJson);
                client.logger.writeLog("server: OnJoinGroup(" + result + "," + groupAccountName + "," + memberListJson + ")");

                // On success the maps are filled exactly as for a join reply, so this list also
                // makes the group resolvable by name.
                if (result == ImConstants.RESULT_SUCCESS) {
                    client.userIdMap.put(userId, userName);
                    client.groupIdMap.put(groupId, groupAccountName);
                }
                break;
            case ImConstants.CMD_ON_LOCK_USER_ACCOUNT:
                result = packet.inPacket.readInt();
                userId = packet.inPacket.readInt();
                // lockTime is passed to onLockUserAccount along with the user id.
                int lockTime = packet.inPacket.readInt();
                Logger.info("IM", "IM_COMMAND_ONLOCKUSER");
                listener.onLockUserAccount(result, userId, lockTime);
                client.logger.writeLog("server: OnLockUserAccount(" + userId + "," + lockTime + ")");
                break;
            default:
                // Unknown codes are reported and dropped; the frame was already consumed by run,
                // so later packets still parse.
                System.err.println("错误包类型");
                break;
        }
    }

    /**
     * Feed bytes.
     *
     * @param data the data
     * @param len  the len
     */
    public void feedBytes(byte[] data, int len) {
        // The chunk is copied at once because SocketClient reuses the same readBuffer for its next
        // read.
        chunkQueue.push(data, len);
    }

    @Override
    public void run() {
        // Ends when an unregister reply sets closed or when the thread is interrupted.
        while (!closed) {
            ChunkQueue.Chunk chunk = chunkQueue.poll();
            if (chunk == null) {
                // The queue is empty, sleep for 10ms
                try {
                    // poll never blocks, so an empty queue is rechecked every 10 ms.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before leaving so the thread's interrupted
                    // state stays visible.
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }

            // Example: 10000 bytes held in a 10240 buffer leaves 224 free; a 1024-byte chunk grows
            // the buffer to 11024. tempBuffer is resized too because compaction copies up to
            // bufferLength bytes into it.
            if ((buffer.length - bufferLength) < chunk.getLength()){
                // grow the buffer so the buffered partial packet is kept
                buffer = Arrays.copyOf(buffer, bufferLength + chunk.getLength());
                tempBuffer = new byte[buffer.length];
            }

            // copy和拷贝byte数组
            System.arraycopy(chunk.getData(), 0, buffer, bufferLength, chunk.getLength());

            bufferLength += chunk.getLength();

            // With fewer than HEADER_SIZE bytes nothing is parsed; the bytes wait in the buffer
            // for the next chunk.
            if (bufferLength >= PacketHeader.HEADER_SIZE) {
                // processed is the offset of the first unparsed byte; remains is what is left
                // after it.
                int processed = 0, remains;
                while (true) {
                    remains = bufferLength - processed;
                    // Everything consumed, so the buffer is empty for the next chunk.
                    if (remains <= 0) {
                        bufferLength = 0;
                        break;
                    }
                    // Fewer than 4 bytes cannot hold the length prefix; the leftover is moved to
                    // the front through tempBuffer so the next chunk is appended right after it.
                    if (remains < lengthBytes.length) {
                        // 数据不足，数据调到0点。继续接收
                        System.arraycopy(buffer, processed, tempBuffer, 0, remains);
                        System.arraycopy(tempBuffer, 0, buffer, 0, remains);
                        bufferLength = remains;
                        break;
                    }
                    System.arraycopy(buffer, processed, lengthBytes, 0, 4);
                    // The prefix is the whole frame length including the header, since processed
                    // advances by it and header plus payload must fit inside it.
                    int nPacketLen = ByteConverter.bytesToInt(lengthBytes);
                    // Accepted frames run from the header size up to maxPacketSize (10240);
                    // anything else is treated as a broken stream.
                    if (nPacketLen >= headerBytes.length && nPacketLen <= maxPacketSize) {
                        // Example: remains 30 and nPacketLen 50 moves the 30 bytes to the front,
                        // sets bufferLength to 30 and waits for the rest.
                        if (remains < nPacketLen) {
                            // 数据不足，数据调到0点。继续接收
                            System.arraycopy(buffer, processed, tempBuffer, 0, remains);
                            System.arraycopy(tempBuffer, 0, buffer, 0, remains);
                            bufferLength = remains;
                            break;
                        } else {
                            System.arraycopy(buffer, processed, headerBytes, 0, PacketHeader.HEADER_SIZE);
                            header = new PacketHeader(headerBytes);
                            // The payload size comes from the header's version field minus
                            // HEADER_SIZE: a field of HEADER_SIZE + 12 gives a 12-byte payload,
                            // which is kept only if the frame holds at least HEADER_SIZE + 12
                            // bytes.
                            payloadLength = header.version - PacketHeader.HEADER_SIZE;
                            if (payloadLength >= 0 && payloadLength <= maxPacketSize
                                    && payloadLength <= nPacketLen - PacketHeader.HEADER_SIZE) {
                                payload = new byte[payloadLength];
                                System.arraycopy(buffer, processed + PacketHeader.HEADER_SIZE, payload, 0, payloadLength);
                            } else {
                                System.out.print("nPayload长度" + payloadLength);
                                System.out.print("max_len长度" + maxPacketSize);
                                // The exception is thrown and caught at once only to print a stack
                                // trace; nothing is rethrown.
                                try {
                                    throw new Exception("nPayload长度异常");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // All buffered bytes, the bad frame and anything after it, are
                                // dropped, and the next chunk is taken as the start of a new
                                // packet.
                                bufferLength = 0;
                                break;
                            }
                        }
                    } else {
                        // Same handling for a length prefix outside the accepted range: print a
                        // trace, drop the buffer, wait for new data.
                        try {
                            throw new Exception("nPacketLen长度异常");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bufferLength = 0;
                        break;
                    }

                    // payload holds this frame's slice, since every path that reaches here has
                    // just assigned it.
                    currentPacket = new InPacket(payload, payloadLength);
                    Packet packet = new Packet(header, currentPacket);
                    // Dispatch runs on this thread, so listener callbacks run here too; if it sets
                    // closed, the remaining frames in the buffer are still parsed before the outer
                    // loop stops.
                    dispatchPacket(packet);
                    // The step is the full frame length, so bytes in the frame beyond
                    // payloadLength are skipped.
                    processed += nPacketLen;
                    if (nPacketLen>PacketHeader.HEADER_SIZE){
                        System.out.println("nPacketLen"+nPacketLen);
                    }
                }
            }
        }
    }
}
