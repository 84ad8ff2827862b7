// Stand-in for com.hyphenate.chat.EMClient (Hyphenate/Easemob chat SDK, not served): the chat server is not reachable.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * The chat client. No chat server is reachable here: logging in reports an error, server calls
 * throw, and nothing is loaded locally.
 */
public class EMClient {
    /** onError code when the chat server cannot be reached. */
    static final int ERROR_SERVER_NOT_REACHABLE = 300;
    static final String SERVER_NOT_REACHABLE = "chat server not reachable";

    private static final EMClient INSTANCE = new EMClient();

    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        callback.onError(ERROR_SERVER_NOT_REACHABLE, SERVER_NOT_REACHABLE);
    }

    /**
     * Nobody is logged in, so there is nothing to log out of.
     */
    public void logout(boolean unbindToken) {
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
