/*
 * Turns taps on one add button into calls to a click listener the caller supplies, using an
 * RxBinding click stream.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

public class ViewHolder extends RxViewHolder {

    private Context context;

    private Button addButton;

    public ViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        addButton = itemView.findViewById(R.id.addButton);
    }

    public void bind(final View.OnClickListener onButtonClickListener) {
        // The base-class reset runs before the new subscription is made.
        prepareForReuse();

        // The subscription is stored in the inherited disposables collection; each click passes
        // addButton itself as the clicked view.
        disposables.addAll(RxView.clicks(addButton).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onButtonClickListener.onClick(addButton);
            }
        }));
    }

}
