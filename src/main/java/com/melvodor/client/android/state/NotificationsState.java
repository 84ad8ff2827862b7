/*
 * Holds paged system notification messages with a loading flag and the last error. The flow
 * mirrors ChatState's message paging, without sending.
 */
package com.melvodor.client.android.state;

import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationsState {

    public ConversationsResponse.Conversations.SystemBean systemBean;

    public NotificationsState(ConversationsResponse.Conversations.SystemBean systemBean) {
        this.systemBean = systemBean;
    }

    public boolean triggerGetMessage = false;

    public List<ConversationMessagesResponse.Message> messages = new ArrayList<>();

    public boolean hasMore = true;

    public Throwable getMessagesError;

    public void onTriggerGetMoreMessage() {
        // Once a short page has cleared hasMore, triggers are ignored and no further requests
        // start.
        if (hasMore) {
            triggerGetMessage = true;
            getMessagesError = null;
        }
    }

    public void onGetMessages(List<ConversationMessagesResponse.Message> messages) {
        triggerGetMessage = false;
        // Pages are prepended to the front. A page with fewer than Constant.PAGE_SIZE items, as on
        // the last page, stops further paging.
        this.messages.addAll(0, messages);
        hasMore = messages.size() == Constant.PAGE_SIZE;
    }

    public void onGetMessagesError(Throwable error) {
        triggerGetMessage = false;
        getMessagesError = error;
    }

}
