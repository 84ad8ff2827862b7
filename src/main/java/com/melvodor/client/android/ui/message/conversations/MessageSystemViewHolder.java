/*
 * Binds one system-notification conversation row. It shows an unread dot, a title and icon picked
 * by message type, and a subtitle from the entry's title.
 */
package com.melvodor.client.android.ui.message.conversations;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.networking.data.MessageType;

class MessageSystemViewHolder extends RxContextViewHolder {
    final ImageButton imageButton;
    final TextView titleTextView;
    final TextView subtitleTextView;
    final CardView redPoint;

    public MessageSystemViewHolder(View itemView, Context context) {
        super(itemView, context);
        imageButton = itemView.findViewById(R.id.imageButton);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        redPoint = itemView.findViewById(R.id.redPoint);
    }

    public void bind(ConversationsResponse.Conversations.SystemBean systemBean) {
        Log.d("MessageSystemViewHolder", "bind");
        // Unread entries show the dot. Read ones make it INVISIBLE, so it keeps its space and the
        // row layout does not shift.
        redPoint.setVisibility(systemBean.isRead ? View.INVISIBLE : View.VISIBLE);
        // Only the SYSTEM and ACCOUNT types set the title and icon. For any other type neither is
        // set here.
        if (systemBean.messageType == MessageType.SYSTEM.rawValue) {
            titleTextView.setText("系统通知");
            imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_color_system));
        } else if (systemBean.messageType == MessageType.ACCOUNT.rawValue) {
            titleTextView.setText("账号通知");
            imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_color_notification));
        }
        // A null title shows a fixed placeholder text instead of an empty subtitle.
        String title = systemBean.title == null ? "[暂无消息]" : systemBean.title;
        subtitleTextView.setText(title);
    }
}
