/*
 * Shows a parking fee: bind puts a full-width yuan sign and a space before the price string and
 * shows it as given, with no formatting or rounding.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;

public class ParkPayPriceViewHolder extends RxViewHolder {
    private Context context;

    private TextView priceTextView;

    public ParkPayPriceViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.priceTextView = itemView.findViewById(R.id.priceTextView);
    }

    public void bind(String price) {
        // For example, "12.50" shows "￥ 12.50".
        priceTextView.setText("￥ " + price);
    }
}
