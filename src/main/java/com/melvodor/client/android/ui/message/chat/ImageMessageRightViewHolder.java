/*
 * Image holder for the user's own messages, adding nothing to ImageMessageViewHolder; the adapter
 * pairs it with the right layout.
 */
package com.melvodor.client.android.ui.message.chat;

import android.content.Context;
import android.view.View;

class ImageMessageRightViewHolder extends ImageMessageViewHolder {

    public ImageMessageRightViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

}
