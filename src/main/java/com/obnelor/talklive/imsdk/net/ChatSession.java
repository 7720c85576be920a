/*
 * Exposes a chat client built on SocketClient. The constructor passes the listener up, and each of
 * the six overrides calls the superclass method of the same name with the same arguments and
 * returns its result unchanged.
 */
package com.obnelor.talklive.imsdk.net;

public class ChatSession extends SocketClient {
    /**
     * The listener is only passed to the superclass; this class keeps no reference of its own.
     */
    public ChatSession(ChatListener listener)
    {
        super(listener);
    }

    @Override
    public int joinGroup(int groupId, String groupName, int userType) {
        return super.joinGroup(groupId, groupName, userType);
    }

    @Override
    public int sendGroupMessage(int groupId, String groupName, String message) {
        return super.sendGroupMessage(groupId, groupName, message);
    }

    @Override
    public int lockUserAccount(int userId, int state) {
        return super.lockUserAccount(userId, state);
    }

    @Override
    public int register(int userId, String userName, int userType, String password) {
        return super.register(userId, userName, userType, password);
    }

    @Override
    public int registerForce(int userId, String userName, int userType, String password) {
        return super.registerForce(userId, userName, userType, password);
    }

    @Override
    public int unRegister() {
        return super.unRegister();
    }
}
