package com.melvodor.client.android.receiver;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jakewharton.rxrelay2.PublishRelay;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Receives the JPush notifications. A notification whose extras name a conversation_id tells the
 * chat screens that this conversation has new messages.
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "MyJPushMessageReceiver";

    /**
     * Emits the conversation_id of each arriving notification that has one. ChatActivity pulls the
     * newer messages when it is the conversation it shows.
     */
    public static final PublishRelay<String> onConversationRecivePushMessage = PublishRelay.create();

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageArrived: " + message.notificationExtras);
        NotificationExtras extras = new Gson().fromJson(message.notificationExtras, NotificationExtras.class);
        if (extras != null && extras.conversation_id != null) {
            onConversationRecivePushMessage.accept(extras.conversation_id);
        }
    }
}
