/*
 * Declares the fourteen callbacks a chat client raises for connection errors, registration, group
 * joins and leaves, member lists, messages, notifications and account locking. OnUnRegister alone
 * returns a value, an int; all the others return nothing.
 */
package com.obnelor.talklive.imsdk.net;

public interface ChatListener {
    void OnConnectionError(int errorCode);

    void OnGroupUserList(int groupId, String groupName, String userList);

    void OnJoinGroup(int result, String groupName, String message);

    void OnLeaveGroup(int result, String groupName);

    void OnLostConnection(int errorCode);

    void OnReceiveGroupMessage(String message);

    void OnReceiveMessage(String message);

    void OnRegister(int result, int userId, String message);

    void OnServerNotification(int code);

    int OnUnRegister(int result);

    void OnUserJoinGroup(int groupId, String userName, String userAccount, int userType);

    void OnUserLeaveGroup(int groupId, String userName, String userAccount, int userType, int reason);

    void onError(int errorCode);

    void onLockUserAccount(int result, int userId, int userType);
}
