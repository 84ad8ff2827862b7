/*
 * Image holder for the other party's messages, adding nothing to ImageMessageViewHolder; the
 * adapter pairs it with the left layout.
 */
package com.melvodor.client.android.ui.message.chat;

import android.content.Context;
import android.view.View;

class ImageMessageLeftViewHolder extends ImageMessageViewHolder {

    public ImageMessageLeftViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

}
