/*
 * Binds a text chat message into a row: the sender's avatar loads through Glide into the image
 * button, and the message text goes into the text view. Both the left and right subclasses use
 * this binding unchanged.
 */
package com.melvodor.client.android.ui.message.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.util.QnTool;

class TextMessageViewHolder extends RxContextViewHolder {
    final ImageButton imageButton;
    final TextView contentTextView;

    public TextMessageViewHolder(View itemView, Context context) {
        super(itemView, context);
        imageButton = itemView.findViewById(R.id.imageButton);
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    public void bind(ConversationMessagesResponse.Message message) {
        // The avatar path goes through QnTool.pathFormText before loading, the same as in the
        // image message row.
        Glide.with(context).load(QnTool.pathFormText(message.sendPhoto)).into(imageButton);
        // When content is null, the view is cleared so it shows no text.
        if (message.content != null) {
            contentTextView.setText(message.content);
        } else {
            contentTextView.setText(null);
        }
    }
}
