/*
 * Holder for the section header row; it has no fields or bind, so the row shows only its inflated
 * layout.
 */
package com.melvodor.client.android.ui.message.conversations;

import android.content.Context;
import android.view.View;

import com.melvodor.client.android.base.RxContextViewHolder;

class MessageUserSectionViewHolder extends RxContextViewHolder {
    public MessageUserSectionViewHolder(View itemView, Context context) {
        super(itemView, context);
    }
}
