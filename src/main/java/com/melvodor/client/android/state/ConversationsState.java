/*
 * Tracks one load of the conversation list. A trigger clears previous results, and the success or
 * error handler ends loading and keeps the list or the error, never both.
 */
package com.melvodor.client.android.state;

import com.melvodor.client.android.networking.data.ConversationsResponse;

/**
 * ConversationsState 聊天记录状态机
 */
public class ConversationsState {

    public boolean triggerGetConversations = false;

    public ConversationsResponse.Conversations conversations;

    public Throwable getConversationsError;

    public void onTriggerGetConversations() {
        triggerGetConversations = true;
        // Cleared so stale data is not read while the request runs.
        conversations = null;
        getConversationsError = null;
    }

    public void onGetConversations(ConversationsResponse.Conversations conversations) {
        triggerGetConversations = false;
        this.conversations = conversations;
        getConversationsError = null;
    }

    public void onGetConversationsError(Throwable error) {
        triggerGetConversations = false;
        conversations = null;
        getConversationsError = error;
    }

}
