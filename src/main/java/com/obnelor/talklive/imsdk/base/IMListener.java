/*
 * Gives ChatListener callbacks a partial default. Four callbacks get empty bodies here, so
 * subclasses need not handle plain messages, lost connections, group leaves or unregistration. The
 * nine group, registration, lock and notification callbacks are redeclared abstract, so every
 * concrete subclass must write them. onError is neither implemented nor redeclared, so subclasses
 * must still supply it.
 */
package com.obnelor.talklive.imsdk.base;

import com.obnelor.talklive.imsdk.net.ChatListener;

public abstract class IMListener implements ChatListener {

    @Override
     public void OnReceiveMessage(String message) {
     }

    @Override
      public int OnUnRegister(int result) {
          return 0;
      }

    @Override
     public void OnLostConnection(int errorCode) {
     }

    @Override
    public void OnLeaveGroup(int result, String groupName) {
    }

    @Override
    public  abstract void OnReceiveGroupMessage(String message);

    @Override
    public  abstract void OnUserLeaveGroup(int groupId, String userName, String userAccount, int userType, int reason);

    @Override
    public  abstract void OnUserJoinGroup(int groupId, String userName, String userAccount, int userType);

    @Override
    public  abstract void OnJoinGroup(int result, String groupName, String message);

    @Override
    public  abstract void onLockUserAccount(int result, int userId, int userType);

    @Override
    public  abstract void OnGroupUserList(int groupId, String groupName, String userList);

    @Override
    public  abstract void OnRegister(int result, int userId, String message);

    @Override
    public  abstract void OnServerNotification(int code);

    @Override
    public  abstract void OnConnectionError(int errorCode);
}
