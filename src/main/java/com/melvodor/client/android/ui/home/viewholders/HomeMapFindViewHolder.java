/*
 * Wraps a row view and its context; bind takes no data and changes nothing, leaving the layout as
 * inflated.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;

import com.melvodor.client.android.base.RxViewHolder;

public class HomeMapFindViewHolder extends RxViewHolder {

    private Context context;

    public HomeMapFindViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
    }

    public void bind() {

    }

}
