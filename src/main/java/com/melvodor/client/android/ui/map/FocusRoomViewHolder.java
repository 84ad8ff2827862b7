/*
 * Caches the views of one focus room list row and fills them from a FocusRoomInfo. The constructor
 * looks up each child view once. bind then formats the text fields, starts the Glide image load
 * and calls updateRoomLabel, which sets the availability badge from the free room count.
 */
package com.melvodor.client.android.ui.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.util.QnTool;

public class FocusRoomViewHolder extends RecyclerView.ViewHolder {

    /**
     * The context is kept for Glide requests and for resolving colors and drawables in
     * updateRoomLabel.
     */
    public FocusRoomViewHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;

        roomImageView = (ImageView) itemView.findViewById(R.id.roomImageView);
        titleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
        areaLabel = (TextView) itemView.findViewById(R.id.areaLabel);
        descriptionLabel =  itemView.findViewById(R.id.descriptionLabel);
        priceLabel = itemView.findViewById(R.id.priceLabel);
        label0 = itemView.findViewById(R.id.label0);

    }



    void bind(FocusRoomInfo roomInfo){
        String title = roomInfo.getName() != null ? roomInfo.getName() : "null";
        // Orientation is not null-checked, so string concatenation prints null for a missing
        // value, e.g. area 35.0 with no orientation gives 35.0 ㎡ | null.
        String area = (roomInfo.getArea() != null ? roomInfo.getArea().toString() : "null") +" ㎡"+" | "+ roomInfo.getOrientation();
        String brief_introduction = roomInfo.getBriefIntroduction() != null ? roomInfo.getBriefIntroduction() : "null";
        // The cast drops the fraction, so a rent of 2499.9 displays as ¥ 2499/月, and a null rent
        // yields ¥ null/月.
        String price = "¥ " + (roomInfo.getRentPrice() != null ? (int) (double) roomInfo.getRentPrice() : "null") + "/月";
        String img = QnTool.pathFormText(roomInfo.getImg());
        Glide.with(context).load(img).into(roomImageView);
        titleLabel.setText(title);
        areaLabel.setText(area);
        descriptionLabel.setText(brief_introduction);
        priceLabel.setText(price);

        updateRoomLabel(roomInfo);
    }

    private void updateRoomLabel(FocusRoomInfo roomInfo){

        boolean isRoomEmpty;
        // Null and zero both count as no free room.
        if (roomInfo.getFreeRoomNum() == null || roomInfo.getFreeRoomNum() == 0){
            isRoomEmpty = true;
        }
        else
        {
            isRoomEmpty = false;
        }
        // Both branches set text, color and background, so a recycled row never keeps the badge
        // style of the room it showed before.
        if (isRoomEmpty){
            label0.setText("已满");
            label0.setTextColor(context.getResources().getColor(R.color.text_999));
            label0.setBackground(context.getResources().getDrawable(R.drawable.shape_bolder_999999));
        }
        else
        {
            label0.setText("可租赁");
            label0.setTextColor(context.getResources().getColor(R.color.color_1fb6b5));
            label0.setBackground(context.getResources().getDrawable(R.drawable.shape_bolder_1fb6b5));
        }
    }

    private ImageView roomImageView;
    private TextView titleLabel;
    private TextView areaLabel;
    private TextView descriptionLabel;
    private TextView priceLabel;
    private TextView label0;
    private Context context;
}
