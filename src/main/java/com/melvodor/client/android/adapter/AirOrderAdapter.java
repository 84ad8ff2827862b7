/*
 * Binds air-conditioner orders to list rows: location_name followed directly by fname, the open
 * time, and the reserved unit names with commas replaced by the ideographic comma. Each row also
 * shows the amount and a status label.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.AirOrder;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class AirOrderAdapter extends CommonAdapter<AirOrder> {

    public AirOrderAdapter(Context context, int layoutId, List<AirOrder> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, AirOrder t) {
        holder.setText(R.id.item_location_name, t.location_name + t.fname);
        holder.setText(R.id.item_open_time, "空调开放时间：" + t.fmt_Reserve_time);
        // reserve_air_names must be non-null, since replace is called on it directly.
        holder.setText(R.id.item_reserve_air_names, "预定房间/空调：" + t.reserve_air_names.replace(",", "、"));
        holder.setText(R.id.item_total_amount, "金额：" + t.total_amount + "元");
        holder.setText(R.id.item_order_status, getStatusText(t.order_status));
    }

    /**
     * Maps the status codes "0" to "3" to fixed labels. null or any other code gives an empty
     * string, leaving the status view blank.
     */
    private String getStatusText(String status) {
        String str = "";
        if (TextUtils.equals("0", status)) {
            str = "未开始";
        } else if (TextUtils.equals("1", status)) {
            str = "进行中";
        } else if (TextUtils.equals("2", status)) {
            str = "已结束";
        } else if (TextUtils.equals("3", status)) {
            str = "已取消";
        }
        return str;
    }

}
