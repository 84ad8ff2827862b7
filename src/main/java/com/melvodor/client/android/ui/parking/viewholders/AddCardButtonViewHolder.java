/*
 * Holds the list row that has one add button and passes each of its clicks to a listener the
 * caller supplies. bind calls the inherited prepareForReuse before it adds the new click
 * subscription to the inherited disposables.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

public class AddCardButtonViewHolder extends RxViewHolder {
    private Context context;
    private Button addButton;

    public AddCardButtonViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.addButton = itemView.findViewById(R.id.addButton);
    }

    /**
     * The listener gets addButton itself as the clicked view, not the Rx click event. Each bind
     * subscribes again, so bind has to be called for every reuse of the row.
     */
    public void bind(View.OnClickListener onButtonClickListener) {
        prepareForReuse();
        disposables.addAll(
                RxView.clicks(addButton).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onButtonClickListener.onClick(addButton);
                    }
                })
        );
    }
}
