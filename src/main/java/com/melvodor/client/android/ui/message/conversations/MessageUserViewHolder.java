/*
 * Binds one user conversation row. It shows an unread dot, the sender name, the message content, a
 * formatted creation time, and the sender's avatar loaded by Glide.
 */
package com.melvodor.client.android.ui.message.conversations;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.util.DateFormater;
import com.melvodor.client.android.util.QnTool;

class MessageUserViewHolder extends RxContextViewHolder {
    final ImageButton imageButton;
    final TextView titleTextView;
    final TextView subtitleTextView;
    final TextView timeTextView;
    final CardView redPoint;

    public MessageUserViewHolder(View itemView, Context context) {
        super(itemView, context);
        imageButton = itemView.findViewById(R.id.imageButton);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        redPoint = itemView.findViewById(R.id.redPoint);
    }

    public void bind(ConversationsResponse.Conversations.UserBean userBean) {
        Log.d("MessageUserViewHolder", "bind");
        // Unread shows the dot; read makes it INVISIBLE, keeping its space.
        redPoint.setVisibility(userBean.isRead ? View.INVISIBLE : View.VISIBLE);
        titleTextView.setText(userBean.sendName);
        subtitleTextView.setText(userBean.content);
        // create_time is parsed by DateFormater.parseTimeString, and the result goes through
        // DateFormater.foramt to get the displayed text.
        String timeString = DateFormater.foramt(DateFormater.parseTimeString(userBean.create_time));
        timeTextView.setText(timeString);
        // The avatar path goes through QnTool.pathFormText before loading, as in the chat rows.
        Glide.with(context).load(QnTool.pathFormText(userBean.sendPhoto)).into(imageButton);
    }
}
