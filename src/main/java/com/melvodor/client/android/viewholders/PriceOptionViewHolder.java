/*
 * Fills one price-option row from either a parking or a broadband price option. Both public
 * overloads reduce their option to a name and a total-price text and hand them, with the selection
 * flag, to the private bind, which alone touches the views.
 */
package com.melvodor.client.android.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.networking.data.BroadbandPriceOptionsResponse;
import com.melvodor.client.android.networking.data.ParkPriceOptionsResponse;

/**
 * One period to pay for: its name, its total price, and a mark when it is the selected one.
 */
public class PriceOptionViewHolder extends RxViewHolder {
    /**
     * Read only in bind, to load the selection icon.
     */
    private Context context;
    private TextView nameTextView;
    private TextView priceTextView;
    private ImageView selectImageView;

    public PriceOptionViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.nameTextView = itemView.findViewById(R.id.nameTextView);
        this.priceTextView = itemView.findViewById(R.id.priceTextView);
        this.selectImageView = itemView.findViewById(R.id.selectImageView);
    }

    public void bind(ParkPriceOptionsResponse.ParkPriceOption option, Boolean isSelected) {
        bind(option.name, option.getTotalPriceText(), isSelected);
    }

    public void bind(BroadbandPriceOptionsResponse.PriceOptionsInfo.BroadbandPriceOption option, Boolean isSelected) {
        bind(option.name, option.getTotalPriceText(), isSelected);
    }

    /**
     * isSelected is unboxed in the icon choice, so it must not be null here or in either public
     * overload.
     */
    private void bind(String name, String totalPriceText, Boolean isSelected) {
        nameTextView.setText(name);
        // The yuan sign and a space are put in front of the given text, e.g. a text of 120.00
        // shows as "￥ 120.00".
        priceTextView.setText("￥ " + totalPriceText);
        int iconId = isSelected ? R.drawable.icon_select_p : R.drawable.icon_select_d;
        // The filled icon marks the selected option and the plain one every other row, so
        // rebinding a recycled row always resets its mark.
        selectImageView.setImageDrawable(context.getResources().getDrawable(iconId));
    }
}
