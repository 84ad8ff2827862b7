/*
 * Shows a timestamp row in a message list: the constructor looks up the time label once, and bind
 * formats a Date through DateFormater into it.
 */
package com.melvodor.client.android.ui.message.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.util.DateFormater;

import java.util.Date;

public class MessageTimeViewHolder extends RxViewHolder {
    final TextView timeTextView;

    public MessageTimeViewHolder(View itemView, Context con) {
        super(itemView);
        this.timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
    }

    /**
     * Overwrites the label on each call, so a recycled holder shows only the latest date.
     */
    public void bind(Date date) {
        this.timeTextView.setText(DateFormater.foramt(date));
    }
}
