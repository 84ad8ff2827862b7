/*
 * Binds each air-conditioning order row: location, start time, reserved hours with an "H" suffix,
 * the customer's name, and the price with a currency suffix. Each row also gets a details button
 * and a nested grid of that order's units. Each bind builds a fresh AirItemControlAdapter for the
 * row's grid and keeps it in a field. refresh notifies both this adapter and that kept child.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.AirOrderControl;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.GridViewForScrollView;

import java.util.List;
import java.util.Timer;

public class AirControlAdapter extends CommonAdapter<AirOrderControl> {

    private Context mContext;
    private Timer timer;
    /**
     * Holds only the child adapter created by the latest convert call; child adapters built for
     * earlier rows are not referenced here.
     */
    private AirItemControlAdapter adapter;

    public AirControlAdapter(Context context, int layoutId, List<AirOrderControl> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, final AirOrderControl airOrderControl) {
        TextView item_location = holder.getView(R.id.item_location);
        TextView item_time = holder.getView(R.id.item_time);
        TextView item_hour = holder.getView(R.id.item_hour);
        TextView item_name = holder.getView(R.id.item_name);
        TextView item_amount = holder.getView(R.id.item_amount);
        TextView btn_detail = holder.getView(R.id.btn_detail);
        item_location.setText(airOrderControl.location_name);
        item_time.setText(ViewHelper.getDisplayTime9(airOrderControl.begin_time));
        item_hour.setText(airOrderControl.reserve_hours + "H");
        // real_name is used when non-empty; otherwise nick_name is shown, even if it is empty too.
        item_name.setText(StringUtil.isNotEmpty(airOrderControl.real_name) ? airOrderControl.real_name : airOrderControl.nick_name);
        item_amount.setText(ViewHelper.getShowPrice(airOrderControl.total_amount) + "元");
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is skipped when isFastClick reports a fast repeat, so one press opens
                // one screen. The intent carries only type "air" and nothing from this row's
                // order.
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(mContext, SapceOrderAct.class);
                    intent.putExtra("type", "air");
                    mContext.startActivity(intent);
                }
            }
        });
        GridViewForScrollView item_air_control_grid = holder.getView(R.id.item_air_control_grid);
        // A new child adapter per bind means a recycled row never shows a previous order's units.
        adapter = new AirItemControlAdapter(mContext, R.layout.item_air_control_view, airOrderControl);
        item_air_control_grid.setAdapter(adapter);
    }

    public void refresh() {
        this.notifyDataSetChanged();
        // Notifying this adapter rebinds the visible rows, which builds new child adapters; the
        // extra call also reaches the kept child directly.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
