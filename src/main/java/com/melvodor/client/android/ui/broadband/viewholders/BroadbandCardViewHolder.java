/*
 * Holds the four text views of one broadband card row, found once when the holder is built. bind
 * fills them from a card each time the adapter binds a position, so a recycled holder is
 * overwritten in full. The price is the card's total with the yuan character appended.
 */
package com.melvodor.client.android.ui.broadband.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.networking.data.MyBroadbandsResponse;

public class BroadbandCardViewHolder extends RxContextViewHolder {
    private TextView roomNameTextView;
    private TextView periodsNameTextView;
    private TextView creationTimeTextView;
    private TextView priceTextView;

    public BroadbandCardViewHolder(View itemView, Context context) {
        super(itemView, context);
        roomNameTextView = ((TextView) itemView.findViewById(R.id.roomNameTextView));
        periodsNameTextView = ((TextView) itemView.findViewById(R.id.periodsNameTextView));
        creationTimeTextView = ((TextView) itemView.findViewById(R.id.creationTimeTextView));
        priceTextView = ((TextView) itemView.findViewById(R.id.priceTextView));
    }

    /**
     * Overwrites all four fields, so no text from a previously bound card survives recycling.
     */
    public void bind(MyBroadbandsResponse.BroadbandCard card) {
        Log.d("BroadbandCardViewHolder", "bind");
        roomNameTextView.setText(card.space_name);
        periodsNameTextView.setText(card.periods_name);
        creationTimeTextView.setText(card.create_time);
        // String concatenation, so if getTotalPrice returned 120 the view would show "120元".
        priceTextView.setText(card.getTotalPrice() + "元");
    }
}
