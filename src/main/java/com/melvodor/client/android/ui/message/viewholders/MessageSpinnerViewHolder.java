/*
 * Holds a list row view that binds no data; the constructor only passes the item view to
 * RxViewHolder.
 */
package com.melvodor.client.android.ui.message.viewholders;

import android.content.Context;
import android.view.View;

import com.melvodor.client.android.base.RxViewHolder;

public class MessageSpinnerViewHolder extends RxViewHolder {

    public MessageSpinnerViewHolder(View itemView, Context con) {
        super(itemView);
    }

}
