/*
 * Time row: the constructor finds the caption and time views once, and bind shows both strings
 * exactly as given.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;

public class ParkTimeInfoViewHolder extends RxViewHolder {
    private Context context;

    private TextView titleTextView;
    private TextView timeTextView;

    public ParkTimeInfoViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.timeTextView = itemView.findViewById(R.id.timeTextView);
    }

    /**
     * No formatting happens here, so callers pass the time already written out as it should read.
     */
    public void bind(String title, String time) {
        titleTextView.setText(title);
        timeTextView.setText(time);
    }
}
