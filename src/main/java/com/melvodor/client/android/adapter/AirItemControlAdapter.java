/*
 * Renders one order's air-conditioner units as grid cells and turns taps into local edits plus an
 * event. convert sizes each cell from the screen width and chooses one of three layouts by
 * comparing the current time with the order's begin and end times. It also tags every control with
 * its Air. A single onClick handles all four controls: it changes power or temperature on the
 * tagged Air, animates power changes, and posts an AirChangeEvent on App.EVENTBUS_ACTIVITY. After
 * a power animation, mHandler rebinds the grid 300 ms later, and convert's resetTransform calls
 * clear the animated scale and offsets.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.AirOrderControl;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

public class AirItemControlAdapter extends CommonAdapter<AirOrderControl.Air> implements View.OnClickListener {

    private Context mContext;
    private AirOrderControl mAirOrderControl;
    /**
     * Kind of the last action, sent with the event: 1 for power, 2 for temperature. It is kept
     * between clicks rather than reset.
     */
    private int handle_type;

    public AirItemControlAdapter(Context context, int layoutId, AirOrderControl airOrderControl) {
        // The cells come from the order's air_list. The whole order is kept for its begin and end
        // times and for the posted event.
        super(context, layoutId, airOrderControl.air_list);
        this.mContext = context;
        this.mAirOrderControl = airOrderControl;
    }

    @Override
    public void convert(ViewHolder holder, AirOrderControl.Air air) {

        final View view = holder.getConvertView();
        final ViewGroup item_layout_1 = holder.getView(R.id.item_layout_1);

        int screenWidth = App.getInstance().appData.getWidth();

        //得分的宽  =  屏幕宽 - 间隔 - 左右padding
        int w = (screenWidth - DensityUtil.dip2px(mContext, 40)) / 2;
        //图片的高 = 得分宽 * 图片高  / 图片宽
        int h = w * 200 / 167;

        //得分的宽  =  屏幕宽 - 间隔 - 左右padding
        int w1 = (screenWidth - DensityUtil.dip2px(mContext, 54)) / 2;
        //图片的高 = 得分宽 * 图片高  / 图片宽
        int h1 = w1 * 313 / 320;

        // Example: with a 1080 px screen and dip2px returning 120 for 40 and 162 for 54, w = 480
        // and h = 480*200/167 = 574, while w1 = 459 and h1 = 459*313/320 = 448. Integer division
        // truncates each step. The cell gets w by h, and the inner item_layout_1 gets w1 by h1.
        ViewGroup.LayoutParams ps = view.getLayoutParams();
        ps.width = w;
        ps.height = h;
        view.setLayoutParams(ps);

        ViewGroup.LayoutParams ps1 = item_layout_1.getLayoutParams();
        ps1.width = w1;
        ps1.height = h1;
        item_layout_1.setLayoutParams(ps1);


        ViewGroup view1 = holder.getView(R.id.close_layout);
        ImageView btn_reduce = holder.getView(R.id.btn_reduce);
        ImageView btn_add = holder.getView(R.id.btn_add);
        TextView air_name = holder.getView(R.id.air_name);
        ImageView btn_close = holder.getView(R.id.btn_close);
        TextView item_temper = holder.getView(R.id.item_temper);
        ImageView img_open = holder.getView(R.id.img_open);
        TextView item_open = holder.getView(R.id.item_open);
        TextView item_date = holder.getView(R.id.item_date);
        TextView item_time = holder.getView(R.id.item_time);
        TextView item_begin = holder.getView(R.id.item_begin);
        ViewGroup control_layout = holder.getView(R.id.control_layout);
        // A recycled view may still carry the scale and offset from an earlier translate
        // animation, so both animated views are returned to identity before any visibility is
        // chosen.
        resetTransform(img_open);
        resetTransform(btn_close);
        air_name.setText(air.air_conditioner_name);
        // The icons mark the limits 16 and 30 that onClick clamps to. A tap at a limit still fires
        // and still posts an event.
        if (air.set_tep <= 16) {
            btn_reduce.setImageResource(R.drawable.air_jian_hui);
            btn_add.setImageResource(R.drawable.air_jia);
        } else if (air.set_tep >= 30) {
            btn_reduce.setImageResource(R.drawable.air_jian);
            btn_add.setImageResource(R.drawable.air_jia_hui);
        } else {
            btn_reduce.setImageResource(R.drawable.air_jian);
            btn_add.setImageResource(R.drawable.air_jia);
        }
        // Inside the window (compareDate2 true against begin_time and false against end_time), the
        // layout depends on set_power. "01" shows the temperature and controls; any other code
        // shows the open button.
        if (ViewHelper.compareDate2(ViewHelper.getCurrentTime(), mAirOrderControl.begin_time)
                && !ViewHelper.compareDate2(ViewHelper.getCurrentTime(), mAirOrderControl.end_time)) {
            if (TextUtils.equals(air.set_power, "01")) {
                btn_close.setVisibility(View.VISIBLE);
                control_layout.setVisibility(View.VISIBLE);
                item_temper.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
                item_open.setVisibility(View.GONE);
                item_date.setVisibility(View.GONE);
                item_time.setVisibility(View.GONE);
                item_begin.setVisibility(View.GONE);
                item_temper.setText(air.set_tep + "℃");
            } else {
                //等待开放
                btn_close.setVisibility(View.GONE);
                control_layout.setVisibility(View.GONE);
                item_temper.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                item_open.setVisibility(View.VISIBLE);
                item_date.setVisibility(View.GONE);
                item_time.setVisibility(View.GONE);
                item_begin.setVisibility(View.GONE);
            }
        } else if (!ViewHelper.compareDate2(ViewHelper.getCurrentTime(), mAirOrderControl.begin_time)) {
            //待开始
            btn_close.setVisibility(View.GONE);
            control_layout.setVisibility(View.GONE);
            item_temper.setVisibility(View.GONE);
            img_open.setVisibility(View.GONE);
            item_open.setVisibility(View.GONE);
            item_date.setVisibility(View.VISIBLE);
            item_time.setVisibility(View.VISIBLE);
            item_begin.setVisibility(View.VISIBLE);
            String displayTime = ViewHelper.getDisplayTime8(mAirOrderControl.begin_time);
            // getDisplayTime8 must return text containing a space; without one, parts[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = displayTime.split(" ");
            item_date.setText(parts[0]);
            item_time.setText(parts[1]);
        } else {
            //已完成
            btn_close.setVisibility(View.VISIBLE);
            control_layout.setVisibility(View.VISIBLE);
            item_temper.setVisibility(View.VISIBLE);
            img_open.setVisibility(View.GONE);
            item_open.setVisibility(View.GONE);
            item_date.setVisibility(View.GONE);
            item_time.setVisibility(View.GONE);
            item_begin.setVisibility(View.GONE);
            item_temper.setText(air.set_tep + "℃");
        }
        // Tags are set on every bind because views are recycled. onClick reads the Air back from
        // the tag, with this adapter as the single listener for all four controls.
        img_open.setTag(air);
        img_open.setOnClickListener(this);
        btn_close.setTag(air);
        btn_close.setOnClickListener(this);
        btn_reduce.setTag(air);
        btn_reduce.setOnClickListener(this);
        btn_add.setTag(air);
        btn_add.setOnClickListener(this);
    }

    /**
     * Message code 1 rebinds the grid and is sent by translate with a 300 ms delay that matches
     * the animation, so the layout switch appears after the motion ends. Other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    notifyDataSetChanged();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Cancelling first stops a running animation from writing its values after the reset.
     */
    private static void resetTransform(View v) {
        v.animate().cancel();
        v.setScaleX(1F);
        v.setScaleY(1F);
        v.setTranslationX(0F);
        v.setTranslationY(0F);
    }

    public void translate(View view, boolean open) {
        int screenWidth = App.getInstance().appData.getWidth();
        int w1 = (screenWidth - DensityUtil.dip2px(mContext, 54)) / 2;
        float scale, x, y;
        // Opening shrinks to 0.4 and moves right and up; closing scales by 2.5, the inverse of
        // 0.4, with mirrored offsets. Example: w1 = 459 gives w1 / 2 = 229 by integer division,
        // and with dip2px(12) = 36 the x offset is 193.
        if (open) {
            scale = 0.4F;
            x = w1 / 2 - AppUtil.dip2px(mContext, 12);
            y = AppUtil.dip2px(mContext, 82) * -1;
        } else {
            scale = 2.5F;
            x = -(w1 / 2 - AppUtil.dip2px(mContext, 12));
            y = AppUtil.dip2px(mContext, 82);
        }
        view.animate().scaleX(scale).scaleY(scale).translationX(x).translationY(y)
                .setDuration(300).start();
        // A new message is queued on every call, even if one is pending, so rapid taps queue
        // several rebinds.
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessageDelayed(message, 300);
    }

    @Override
    public void onClick(View view) {
        // The tag is the Air bound in convert. An id other than the four handled ones leaves the
        // Air and handle_type as they were, and the event is still posted.
        AirOrderControl.Air air = (AirOrderControl.Air) view.getTag();
        switch (view.getId()) {
            case R.id.btn_close: {
                // A power change only sets the code and starts the animation; the rebind comes
                // from the delayed message.
                handle_type = 1;
                air.set_power = "00";
                translate(view, false);
                break;
            }
            case R.id.img_open: {
                handle_type = 1;
                air.set_power = "01";
                translate(view, true);
                break;
            }
            case R.id.btn_reduce: {
                handle_type = 2;
                // Step, then clamp: 16 minus one is 15, which is restored to 16, so the value
                // stays in 16..30.
                air.set_tep--;
                if (air.set_tep < 16) {
                    air.set_tep = 16;
                }
                notifyDataSetChanged();
                break;
            }
            case R.id.btn_add: {
                handle_type = 2;
                air.set_tep++;
                if (air.set_tep > 30) {
                    air.set_tep = 30;
                }
                notifyDataSetChanged();
                break;
            }
        }
        // Posted after every click, carrying the whole order, the edited Air and the action kind
        // for subscribers.
        EventNotify.AirChangeEvent event = new EventNotify.AirChangeEvent();
        event.airOrderControl = mAirOrderControl;
        event.air = air;
        event.handle_type = handle_type;
        App.EVENTBUS_ACTIVITY.post(event);
    }

}
