// Stand-in for com.hyphenate.chat.EMChatManager (Hyphenate/Easemob chat SDK, not served): no conversations are stored.
package com.hyphenate.chat;

/**
 * Chat conversations. None are stored here, so loading finds nothing.
 */
public class EMChatManager {

    public void loadAllConversations() {
    }
}
