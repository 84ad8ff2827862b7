/*
 * Holds the views of one system-info row in the notifications list. The adapter creates it for
 * SYSTEM_INFO cells and calls bind with that cell's message.
 */
package com.melvodor.client.android.ui.message.notifications;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;

class MessageSystemInfoViewHolder extends RxContextViewHolder {
    final TextView titleTextView;
    final TextView subtitleTextView;
    final ConstraintLayout showDetailContainer;

    public MessageSystemInfoViewHolder(View itemView, Context context) {
        super(itemView, context);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        showDetailContainer = itemView.findViewById(R.id.showDetailContainer);
    }

    /**
     * Puts the message title in the title view and its content in the subtitle view. This runs on
     * every rebind, so a recycled row is overwritten.
     */
    public void bind(ConversationMessagesResponse.Message systemInfo) {
        this.titleTextView.setText(systemInfo.title);
        this.subtitleTextView.setText(systemInfo.content);
    }
}
