/*
 * Holds the views of a community card, looked up once in the constructor, and bind fills them from
 * a HomeCommunityInfo, loading the picture with Glide from the path QnTool builds out of the pic
 * field.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.networking.data.HomeCommunityInfosResponse;
import com.melvodor.client.android.util.QnTool;

/**
 * One community card: picture, name, address, and the lowest monthly rent.
 */
public class HomeCommunitieViewHolder extends RxViewHolder {

    private Context context;

    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView priceView;

    public HomeCommunitieViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        imageView = itemView.findViewById(R.id.imageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        priceView = itemView.findViewById(R.id.priceView);
    }

    public void bind(HomeCommunityInfosResponse.HomeCommunityInfo communityInfo) {
        titleTextView.setText(communityInfo.name);
        subtitleTextView.setText(communityInfo.address);
        // intValue drops the fraction rather than rounding, so 1999.9 shows "¥ 1999/月起"; a null
        // min_price leaves the price empty.
        priceView.setText(communityInfo.min_price != null ? "¥ " + communityInfo.min_price.intValue() + "/月起" : "");

        // Loads with the stored context, not the item view's.
        Glide.with(context).load(QnTool.pathFormText(communityInfo.pic)).into(imageView);
    }

}
