/*
 * Finds a section header's views once in the constructor, and bind sets the title and subtitle and
 * shows or removes the more view.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;

/**
 * Header above a home section: title, subtitle and a "more" hint.
 */
public class HomeSectionHeaderViewHolder extends RxViewHolder {

    private Context context;

    private TextView titleTextView;
    private TextView subtitleTextView;
    private View moreView;

    public HomeSectionHeaderViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        moreView = itemView.findViewById(R.id.moreView);
    }

    public void bind(String title, String subtitle, boolean showMore) {
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        // GONE instead of INVISIBLE, so without the hint the header takes none of its space.
        moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
    }

}
