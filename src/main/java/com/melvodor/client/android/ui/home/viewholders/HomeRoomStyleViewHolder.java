/*
 * Fills one room-style card: the name as title, area plus short introduction as subtitle, and
 * monthly rent as price. It also loads an image with Glide, using the context kept by the
 * constructor.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.networking.data.HomeStyleInfosResponse;
import com.melvodor.client.android.util.QnTool;

public class HomeRoomStyleViewHolder extends RxViewHolder {

    private Context context;

    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView priceView;

    public HomeRoomStyleViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        imageView = itemView.findViewById(R.id.imageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        priceView = itemView.findViewById(R.id.priceView);
    }

    public void bind(HomeStyleInfosResponse.HomeStyleInfo styleInfo) {
        String title = styleInfo.name;
        // Area and introduction are joined with a square-metre sign, so area 45.5 and introduction
        // "two rooms" give "45.5㎡ two rooms".
        String subtitle = (styleInfo.area != null ? styleInfo.area.toString():"null") + "㎡ " + styleInfo.brief_introduction;
        // intValue drops any fraction of the rent, so 3500.8 shows as "¥ 3500/月".
        String priceText = "¥ " + (styleInfo.rent_price != null ? styleInfo.rent_price.intValue():"null") + "/月";

        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        priceView.setText(priceText);

        // The image path passes through QnTool.pathFormText before Glide loads it.
        Glide.with(context).load(QnTool.pathFormText(styleInfo.img)).into(imageView);
    }

}
