/*
 * Shows a countdown to a start time, either as one red box holding HH:MM:SS or, when the cvStyle
 * attribute is 1, as three white digit boxes each followed by a unit label. A caller either calls
 * setTime to start counting at once or calls begin to wait a number of seconds first. begin posts
 * a delayed message to MyHanlder, which then calls setTime. setTime replaces any running
 * MyCountDownTimer, whose onTick rewrites the digits each second and whose onFinish notifies the
 * registered CountDownData. cancle stops the current timer and sets flag, after which every later
 * tick posts a message that cancels and drops the timer.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

/**
 * 距离开始时间view
 */
public class CountView extends LinearLayout {
    /**
     * Hours digit box in the three-box style. In the single-box style it stays null, as do the
     * minute, seconds and unit-label views.
     */
    TextView hours;
    TextView hoursTv;
    TextView minute;
    TextView minuteTv;
    TextView seconds;
    TextView secondsTv;
    /**
     * Single HH:MM:SS box, created only when count_style is not 1. onTick uses whether it is null
     * to choose which views to write.
     */
    TextView allTime;
    /**
     * Stays 0 unless the two-argument constructor reads another value from cvStyle; only 1 selects
     * the three-box layout.
     */
    private int count_style;
    MyCountDownTimer timer;
    public CountDownData countDownData;
    private Context mContext;
    private static final int DEFAULT_SIZE = 15;
    private static final int NAME_SIZE = 12;
    private float textSize;
    private float nameSize;
    /**
     * Set by cancle and never cleared in this class. While it is true, each tick of any timer
     * posts a message that cancels and clears the current timer.
     */
    private boolean flag = false;

    public CountView(Context context) {
        super(context);
        // Sizes are kept in sp because TextView.setTextSize(float) takes sp units.
        textSize = DEFAULT_SIZE;
        nameSize = NAME_SIZE;
        initView(context);
    }

    public CountView(Context context, @Nullable AttributeSet attrs){
        super(context,attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.count_view);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, so dividing by scaledDensity gives sp. With no attribute
        // and a scaledDensity of 2, the default 15 * 2 = 30 px becomes 15 sp again.
        textSize = typedArray.getDimension(R.styleable.count_view_cvDigitSize, DEFAULT_SIZE * scaled) / scaled;
        nameSize = typedArray.getDimension(R.styleable.count_view_cvLabelSize, NAME_SIZE * scaled) / scaled;
        count_style = typedArray.getInt(R.styleable.count_view_cvStyle,0);
        typedArray.recycle();
        // initView must run after count_style is read, because it picks the layout from it.
        initView(context);
    }

    /**
     * Builds the child views once for the style read at construction. count_style is not changed
     * afterwards, so the layout stays fixed.
     */
    private void initView(Context context) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        if(count_style == 1){
            hours = new TextView(context);
            hours.setTextColor(Color.parseColor("#000000"));
            hours.setBackground(context.getResources().getDrawable(R.drawable.shape_10_white_btn));
            hours.setGravity(Gravity.CENTER);
            // All three digit boxes share this 25dp square. onTick replaces the hours box's params
            // when the hour text grows beyond two digits.
            LinearLayout.LayoutParams ll = new LayoutParams(DensityUtil.dip2px(context,25),DensityUtil.dip2px(context,25));
            hours.setLayoutParams(ll);
            hours.setTextSize(textSize);
            addView(hours);
            // Unit labels get a smaller 20dp square.
            LayoutParams ll2 = new LayoutParams(DensityUtil.dip2px(context,20),DensityUtil.dip2px(context,20));
            hoursTv = new TextView(context);
            hoursTv.setTextColor(Color.parseColor("#000000"));
            hoursTv.setText("时");
            hoursTv.setGravity(Gravity.CENTER);
            hoursTv.setLayoutParams(ll2);
            hoursTv.setTextSize(nameSize);
            addView(hoursTv);

            minute = new TextView(context);
            minute.setTextColor(Color.parseColor("#000000"));
            minute.setBackground(context.getResources().getDrawable(R.drawable.shape_10_white_btn));
            minute.setGravity(Gravity.CENTER);
            minute.setLayoutParams(ll);
            minute.setTextSize(textSize);
            addView(minute);
            minuteTv = new TextView(context);
            minuteTv.setTextColor(Color.parseColor("#000000"));
            minuteTv.setText("分");
            minuteTv.setGravity(Gravity.CENTER);
            minuteTv.setLayoutParams(ll2);
            minuteTv.setTextSize(nameSize);
            addView(minuteTv);


            seconds = new TextView(context);
            seconds.setTextColor(Color.parseColor("#000000"));
            seconds.setBackground(context.getResources().getDrawable(R.drawable.shape_10_white_btn));
            seconds.setGravity(Gravity.CENTER);
            seconds.setTextSize(textSize);
            seconds.setLayoutParams(ll);
            addView(seconds);
            secondsTv = new TextView(context);
            secondsTv.setTextColor(Color.parseColor("#000000"));
            secondsTv.setText("秒");
            secondsTv.setGravity(Gravity.CENTER);
            secondsTv.setLayoutParams(ll2);
            secondsTv.setTextSize(nameSize);
            addView(secondsTv);
        }else{
            allTime = new TextView(context);
            allTime.setTextColor(Color.parseColor("#FFFFFF"));
            allTime.setBackgroundColor(Color.parseColor("#FF0000"));
            allTime.setTextSize(textSize);
            allTime.setGravity(Gravity.CENTER);
            LayoutParams ll = new LayoutParams(DensityUtil.dip2px(context,90),DensityUtil.dip2px(context,30));
            allTime.setLayoutParams(ll);
            addView(allTime);
        }

    }

    /**
     * delay and time are both in seconds. The single-box style shows a starting-soon text until
     * the delayed message fires. The Handler binds to the calling thread's Looper, so this must
     * run on a thread that has one.
     */
    public void begin(long delay, long time){
        if(allTime != null){
            allTime.setText("即将开始");
        }
        MyHanlder myHanlder = new MyHanlder(time);
        // Message 1 makes MyHanlder call setTime(time) once the delay has passed; for a delay of 3
        // it fires after 3000 ms.
        myHanlder.sendEmptyMessageDelayed(1,1000*delay);

    }
    /**
     * Takes seconds. Any running timer is cancelled first, so two timers never write to the same
     * views.
     */
    public void setTime(long time){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // The constructor starts the timer immediately, with a tick every 1000 ms.
        timer = new MyCountDownTimer(time * 1000,1000);
    }

    /**
     * Stops the current timer and sets flag, so ticks from a timer started later are also cut off.
     */
    public void cancle(){
        flag = true;
        if(timer != null){
            timer.cancel();
        }
    }

    class MyCountDownTimer extends CountDownTimer {
        private static final String TAG = "MyCountDownTimer";

        /**
         *
         * @param time
         *            总共的时间 单位毫秒
         * @param step
         *            每一次减少的时间 单位毫秒
         */
        public MyCountDownTimer(long time, long step) {
            super(time, step);
            // Starting here means every instance counts as soon as it is created; callers never
            // call start themselves.
            start();// 开始倒计时
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A zero-delay message 2 makes MyHanlder cancel and null out the current timer. The
            // digits below are still written for this tick.
            if(flag){
                new MyHanlder(0).sendEmptyMessageDelayed(2,0);
            }
            // Whole seconds left are split into hours, minutes and seconds, and each part is
            // padded to two digits. For example, 3725000 ms gives 3725 s, which shows as 01, 02
            // and 05. Hours are not capped, so 100 hours shows as 100.
            long time = millisUntilFinished / 1000;
            String hh = "00";
            String mm = "00";
            String ss = "00";
            if(time / 3600 > 9){
                hh = time / 3600+"";
            }else{
                hh = "0"+time / 3600;
            }
            if((time%3600)/60>9){
                mm = (time%3600)/60+"";
            }else{
                mm ="0"+ (time%3600)/60;
            }
            if((time%3600)%60>9){
                ss = (time%3600)%60+"";
            }else{
                ss = "0"+(time%3600)%60;
            }

            if(allTime != null){
                allTime.setText(hh +":"+mm+":"+ss);
            }else {
                hours.setText(hh);
                // A three-digit hour no longer fits the 25dp square, so the box widens to 35dp. It
                // returns to 25dp once the hours drop below 100.
                if(hh.length() > 2){
                    LayoutParams ll = new LayoutParams(DensityUtil.dip2px(mContext,35),DensityUtil.dip2px(mContext,25));
                    hours.setLayoutParams(ll);
                }else{
                    LayoutParams ll = new LayoutParams(DensityUtil.dip2px(mContext,25),DensityUtil.dip2px(mContext,25));
                    hours.setLayoutParams(ll);
                }
                minute.setText(mm);
                seconds.setText(ss);
            }
        }

        @Override
        public void onFinish() {
            // The listener is optional; without one the timer just stops.
            if(countDownData != null){
                countDownData.end();
            }
            cancel();
        }
    }
    public void setCountDownData(CountDownData countDownData) {
        this.countDownData = countDownData;
    }

    public interface CountDownData{
        public void end();
    }

    /**
     * Runs on the Looper of the thread that created it. What 1 starts a countdown of the stored
     * seconds, and what 2 stops the current one without using the stored time.
     */
    private class MyHanlder extends Handler{
        long time;
        public MyHanlder(long time){
            this.time = time;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    setTime(time);
                    break;
                case 2:
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }
        }
    }
}
