/*
 * Caches the views of one scattered room list row and fills them from a RoomInfo. bind composes
 * the title, area, location and price texts, starts the Glide image load, and calls
 * updateRoomLabels to show up to four tag views from the room's parsed labels.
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

import java.util.List;

import net.tsz.afinal.core.Arrays;

public class ScatteredRoomViewHolder extends RecyclerView.ViewHolder {

    ScatteredRoomViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        roomImageView = (ImageView) itemView.findViewById(R.id.roomImageView);
        titleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
        areaLabel = (TextView) itemView.findViewById(R.id.areaLabel);
        locationRangeLabel = (TextView) itemView.findViewById(R.id.locationRangeLabel);
        priceLabel = (TextView) itemView.findViewById(R.id.priceLabel);

        label0 = (TextView) itemView.findViewById(R.id.label0);
        label1 = (TextView) itemView.findViewById(R.id.label1);
        label2 = (TextView) itemView.findViewById(R.id.label2);
        label3 = (TextView) itemView.findViewById(R.id.label3);
    }

    void bind(RoomInfo roomInfo) {

        String house_type;
        // house_type is unboxed here, so a null value throws; 1 means whole-unit rent and every
        // other value means shared rent.
        if (roomInfo.house_type == 1) {
            house_type = "整租";
        } else {
            house_type = "合租";
        }

        // A missing location, house, floor, region or business name appears as the text null
        // through string concatenation.
        String title = "[" + house_type + "]" + roomInfo.location_name + "·" + roomInfo.house_name;
        String area = (roomInfo.area != null ? roomInfo.area.toString() : "null") + " ㎡" + " | " + roomInfo.floor_name;
        String locationRangeLabelText = roomInfo.regional_name + "-" + roomInfo.abusiness;
        // The rent is truncated, so 1800.6 shows as ¥ 1800/月.
        String price = "¥ " + (roomInfo.rent_unit_price != null ? (int) (double) roomInfo.rent_unit_price : "null") + "/月";
        String img = QnTool.pathFormText(roomInfo.img);
        Glide.with(context).load(img).into(roomImageView);
        titleLabel.setText(title);
        areaLabel.setText(area);
        locationRangeLabel.setText(locationRangeLabelText);
        priceLabel.setText(price);

        updateRoomLabels(roomInfo);
    }

    private void updateRoomLabels(RoomInfo roomInfo) {
        // There are exactly four tag slots: with two labels, label0 and label1 show them while
        // label2 and label3 are hidden, and labels past the fourth are never shown.
        List<TextView> labels = Arrays.asList(new TextView[]{label0, label1, label2, label3});
        List<String> roomInfoLabels = roomInfo.getLabels();
        for (int index = 0; index < labels.size(); index++) {
            TextView textView = labels.get(index);
            if (index < roomInfoLabels.size()) {
                textView.setText(roomInfoLabels.get(index));
                textView.setVisibility(View.VISIBLE);
            } else {
                // Hiding unused slots keeps a recycled row from showing tags left over from an
                // earlier room.
                textView.setVisibility(View.GONE);
            }
        }
    }

    private ImageView roomImageView;
    private TextView titleLabel;
    private TextView areaLabel;
    private TextView locationRangeLabel;
    private TextView priceLabel;
    private TextView label0, label1, label2, label3;
    private Context context;

}
