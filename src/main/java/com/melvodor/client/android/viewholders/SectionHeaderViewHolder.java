/*
 * Holds the one title view of a section header row and sets its text on each bind, so a recycled
 * row shows the new section's title.
 */
package com.melvodor.client.android.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;

/**
 * Header row that names the section below it, e.g. "车辆信息" or "期限".
 */
public class SectionHeaderViewHolder extends RxViewHolder {
    private Context context;
    private TextView titleTextView;

    /**
     * The title view is looked up once here, so bind only sets text.
     */
    public SectionHeaderViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
    }

    public void bind(String title) {
        titleTextView.setText(title);
    }
}
