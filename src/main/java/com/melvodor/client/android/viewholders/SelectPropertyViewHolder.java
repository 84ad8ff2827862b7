/*
 * Binds a label-and-value row for a car brand, a car type or a room. Each public bind picks the
 * label and the text shown when no value is set, and the private bind fills the views and shows or
 * hides the arrow.
 */
package com.melvodor.client.android.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;

/**
 * Row showing one property as a name and its value. The right arrow marks a row that can be tapped
 * to choose the value.
 */
public class SelectPropertyViewHolder extends RxViewHolder {
    private Context context;
    private TextView titleTextView;
    private TextView detailTextView;
    private ImageView rightArrowImageView;

    public SelectPropertyViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.detailTextView = itemView.findViewById(R.id.detailTextView);
        this.rightArrowImageView = itemView.findViewById(R.id.rightArrowImageView);
    }

    public void bindCarBrand(String brand, Boolean showRightArrow) {
        bind("品牌", brand, "请选择品牌", showRightArrow);
    }

    public void bindCarType(String carType, Boolean showRightArrow) {
        bind("车型", carType, "请选择车型", showRightArrow);
    }

    /**
     * Room rows never show the arrow, and a null name shows the empty hint.
     */
    public void bindRoomName(String name) {
        bind("房间", name, "", false);
    }

    private void bind(String title, String detail, String hint, Boolean showRightArrow) {
        titleTextView.setText(title);
        // Only null falls back to the hint; an empty string is shown as it is. E.g. a null brand
        // shows 请选择品牌.
        detailTextView.setText(detail == null ? hint : detail);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout. showRightArrow is
        // unboxed here, so null throws.
        rightArrowImageView.setVisibility(showRightArrow ? View.VISIBLE : View.INVISIBLE);
    }
}
