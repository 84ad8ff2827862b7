/*
 * Lists reservations and lets the user cancel one. Each row shows name, date, time and a picture,
 * and its cancel button opens a confirmation dialog. Confirming sends a POST to
 * Constant.CANCEL_RESERVATION with the token, the reservation id and the current index as
 * reservation_Type. On business success the order is removed from the list and the view is
 * refreshed.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Order;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AppointmentAdapter extends BaseAdapter {

    Context ctx;
    List<Order> datas;
    /**
     * Reservation type sent with cancel requests. It is 2 until setData changes it and is read
     * when each request is built.
     */
    int index = 2;

    public AppointmentAdapter(Context context, List<Order> data) {
        this.ctx = context;
        this.datas = data;
    }

    public void setData(int i) {
        index = i;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers must read orders
     * from the list they passed in.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated with a null parent, so the root's layout_ attributes in the XML have no
            // parent to apply against.
            view = LayoutInflater.from(ctx).inflate(R.layout.order_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Captured as final, so the listener set below cancels the order bound now. The listener
        // is replaced on each bind, so a recycled row never cancels an earlier order.
        final Order item = datas.get(position);
        holder.order_item_name.setText(item.getReservation_name());
        holder.order_item_date.setText(item.getReservation_date());
        holder.order_item_time.setText(item.getReservation_time());

        if (ctx != null) {
            Glide.with(ctx).load(Config.IMG_URL_PRE + item.getPic())
                    .error(R.drawable.transparent)
                    .placeholder(R.drawable.transparent).crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image);
        }
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        // Skipped when isFastClick reports a fast repeat, so quick double confirms
                        // send one request.
                        if (!AppUtil.isFastClick()) {
                            requestData(item);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                // The text is set after show, on the dialog already displayed.
                dialog.setContentText("确定要取消吗");
            }
        });

        return view;
    }

    private void requestData(final Order item) {
        LogUtil.e("requestData", "id===" + item.getReservation_Id());
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("reservation_id", item.getReservation_Id()).add("reservation_Type", index).end();
        new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(ctx, "取消成功");
                // Removes from the same list instance given to the constructor, so the caller's
                // list shrinks too. remove uses equals and drops the first equal order.
                datas.remove(item);
                notifyDataSetChanged();
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.CANCEL_RESERVATION, params);
    }


    /**
     * Cached in each row's tag, so a recycled row skips the five findViewById lookups.
     */
    class ViewHolder {
        TextView order_item_name;
        TextView order_item_date;
        TextView order_item_time;
        ImageView image;
        Button cancel;

        public ViewHolder(View v) {
            order_item_name = (TextView) v.findViewById(R.id.order_item_name);
            order_item_date = (TextView) v.findViewById(R.id.order_item_date);
            order_item_time = (TextView) v.findViewById(R.id.order_item_time);
            image = (ImageView) v.findViewById(R.id.image);
            cancel = (Button) v.findViewById(R.id.cancel);
        }
    }


}
