/*
 * Callbacks through which IMHelper hands the classroom group membership changes, incoming chat,
 * whiteboard and live payloads as strings, error codes and network state; an implementation must
 * supply every method, as none has a default.
 */
package com.obnelor.talklive.imsdk.interfaces;

/**
 * What IMHelper reports to the classroom.
 */
public interface OnIMListener {
    void onIMVoucherVerfity(String unix, boolean valid);

    void onIMJoinGroup(String groupId, String memberList);

    void onIMGroupUserList(String groupId, String memberList);

    void onIMUserJoinGroup(String account, String name, int type);

    void onIMUserLeaveGroup(String account, String name, int type, int leaveType);

    void onIMReceiveChatMsg(String data);

    void onIMReceiveWhiteBoardData(String data);

    void onIMReceiveLiveData(String data);

    void onIMReuse(int errorCode);

    void onIMError(int errorCode);

    void onNetWorkStatus(boolean status);
}
