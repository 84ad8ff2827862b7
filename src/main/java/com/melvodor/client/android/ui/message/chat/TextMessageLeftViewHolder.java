/*
 * Adds nothing to TextMessageViewHolder; only its separate class marks it apart from the
 * right-side holder.
 */
package com.melvodor.client.android.ui.message.chat;

import android.content.Context;
import android.view.View;

class TextMessageLeftViewHolder extends TextMessageViewHolder {
    public TextMessageLeftViewHolder(View itemView, Context context) {
        super(itemView, context);
    }
}
