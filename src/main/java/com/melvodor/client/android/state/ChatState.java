/*
 * Holds the view state of one conversation: its messages oldest first, paging and sending
 * progress, and the last errors. The screen sets a trigger, runs the request and reports back
 * through the matching success or error method.
 */
package com.melvodor.client.android.state;

import android.util.Log;

import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;

import java.util.ArrayList;
import java.util.List;

public class ChatState {

    public ConversationsResponse.Conversations.UserBean userBean;

    public ChatState(ConversationsResponse.Conversations.UserBean userBean) {
        this.userBean = userBean;
    }

    public String conversationId() {
        return userBean.conversation_id;
    }

    public String lastMessageId() {
        // The list is oldest first, so the newest id is at the end; the result is null when no
        // messages are loaded.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).id;
    }

    public boolean triggerGetMessage = false;

    public List<ConversationMessagesResponse.Message> messages = new ArrayList<>();

    public boolean hasMore = true;

    public Throwable getMessagesError;

    /**
     * This is a counter rather than a flag, so several sends can be in flight at once; each
     * success or error handler decrements it once.
     */
    public int triggerSendMessages = 0;

    public Throwable sendMessageError;

    public boolean triggerSendMessage() {
        return triggerSendMessages > 0;
    }

    public void onTriggerGetOlderMessage() {
        if (hasMore) {
            triggerGetMessage = true;
            getMessagesError = null;
        }
    }

    public void onGetMessagesSuccess(List<ConversationMessagesResponse.Message> messages) {

        Log.d("ChatState", "onGetMessages: " + messages.size());
        triggerGetMessage = false;
        // Older pages go to the front to keep oldest-first order. A page shorter than
        // Constant.PAGE_SIZE, including an empty one, marks the history as exhausted, and later
        // triggers are then ignored.
        this.messages.addAll(0, messages);
        hasMore = messages.size() == Constant.PAGE_SIZE;
    }

    public void onGetMessagesError(Throwable error) {
        triggerGetMessage = false;
        getMessagesError = error;
    }

    public void onTriggerSendMessage() {
        ++triggerSendMessages;
        sendMessageError = null;
    }

    public void onSendMessageSuccess(List<ConversationMessagesResponse.Message> messages) {
        --triggerSendMessages;
        this.messages.addAll(messages);
        sendMessageError = null;
    }

    public void onSendMessageError(Throwable error) {
        --triggerSendMessages;
        sendMessageError = error;
    }
}
