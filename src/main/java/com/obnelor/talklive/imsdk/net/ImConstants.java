/*
 * Integer codes shared by SocketClient and PacketReader: request commands placed in outgoing
 * headers, server reply commands the reader's switch matches, result and error codes returned by
 * client methods or handed to listener callbacks, and message mode and flag values. Request codes
 * sit in 2016100–2016113 and reply codes in 2016200–2016211. Success is zero and every error code
 * is negative.
 */
package com.obnelor.talklive.imsdk.net;

public class ImConstants {

    /*Message types for client to server and server to client*/
    // System type
    public static final int CMD_REGISTER = 2016100;// 用户登录
    public static final int CMD_UNREGISTER = 2016101; // 用户登出
    public static final int CMD_REGISTER_FORCE = 2016102;

    // Service type
    public static final int CMD_JOIN_GROUP = 2016103; // 加入群组
    public static final int CMD_LEAVE_GROUP = 2016104; // 退出群组
    public static final int CMD_SEND_MESSAGE = 2016105; // 单独发消息
    public static final int CMD_SEND_GROUP_MESSAGE = 2016106; // 群发消息
    public static final int CMD_HEARTBEAT = 2016107; // 心跳包
    public static final int CMD_FETCH_AG_INFO = 2016108; // 获取登陆信息
    /**
     * Sent by lockUserAccount with a payload of the target user id followed by the lock time.
     */
    public static final int CMD_LOCK_USER_ACCOUNT = 2016113;// 聊天室里面 给用户解禁/禁言

    // Server reply types
    public static final int CMD_ON_REGISTER = 2016200;
    public static final int CMD_ON_UNREGISTER = 2016201;
    public static final int CMD_ON_JOIN_GROUP = 2016202;
    public static final int CMD_ON_LEAVE_GROUP = 2016203;
    public static final int CMD_ON_USER_JOIN_GROUP = 2016204;
    public static final int CMD_ON_USER_LEAVE_GROUP = 2016205;
    public static final int CMD_ON_SERVER_NOTIFICATION = 2016206;
    public static final int CMD_ON_GROUP_USER_LIST = 2016209;
    public static final int CMD_RESERVED_2016210 = 2016210;
    public static final int CMD_ON_LOCK_USER_ACCOUNT = 2016211;
    /*Error codes*/
    public static final int RESULT_SUCCESS = 0;
    public static final int ERROR_PROTOCOL = -404;
    public static final int ERROR_PACKET_TOO_LARGE = -405;
    public static final int ERROR_RESERVED_406 = -406;
    public static final int ERROR_RESERVED_407 = -407;
    public static final int ERROR_RESERVED_408 = -408;
    public static final int ERROR_RESERVED_409 = -409;
    /**
     * Passed to OnLostConnection by the heartbeat timer when nothing has refreshed lastActiveTime
     * for over 30 seconds.
     */
    public static final int ERROR_LOST_CONNECTION = -410;
    public static final int ERROR_RESERVED_411 = -411;
    public static final int ERROR_RESERVED_412 = -412;
    public static final int ERROR_RESERVED_413 = -413;
    public static final int ERROR_RESERVED_414 = -414;
    public static final int ERROR_RESERVED_415 = -415;
    public static final int ERROR_SEND_FAILED = -417;
    public static final int ERROR_INVALID_ARGUMENT = -418;
    public static final int ERROR_RECONNECT_FAILED = -419;
    public static final int ERROR_RESERVED_420 = -420;

    /**
     * Returned by registerForce when its write fails, where the other send methods return
     * ERROR_SEND_FAILED.
     */
    public static final int ERROR_REGISTER_FAILED = -10000;
    /*Message mode types*/
    public static final int MODE_SINGLE = 1;
    public static final int MODE_GROUP = 2;

    /*Message flags*/
    public static final int FLAG_NONE = 0;

    /**
     * Reported through OnConnectionError when the first connect fails.
     */
    public static final int ERROR_CONNECT = -400;
    public static final int ERROR_SOCKET_CLOSED = -401;
    public static final int ERROR_IO = -402;
    public static final int ERROR_AUTH = -403;

}
