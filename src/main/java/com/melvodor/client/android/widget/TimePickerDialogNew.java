/*
 * Dialog showing only a 24-hour RuleTimePicker whose allowed range is set through setTimeRule,
 * either before or after the dialog is created. Its number pickers are stretched to the parent
 * width, and OK returns the picker's own getShowTime text. setTimeRule stores the bounds and
 * applies them at once if the picker exists; otherwise onCreate applies them after inflating the
 * layout.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvodor.client.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义时间选择器
 */
public class TimePickerDialogNew extends Dialog implements TimePicker.OnTimeChangedListener, View.OnClickListener {
    private RuleTimePicker tp;
    private Button Ok, cancel;
    private DatePicker dp;
    private Context mContext;
    private DataTimeChange dateChangedListener;
    String dateTime;
    private TextView date_time_value;
    /**
     * Pending bounds in the order start hour, start minute, end hour, end minute; while null,
     * onCreate applies no rule.
     */
    private int[] timeRule;

    public TimePickerDialogNew(Context context) {
        super(context);
        this.mContext = context;
    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //没有标题
        setContentView(R.layout.dialog_datetime_new);    //设置布局
        dp = (DatePicker) findViewById(R.id.date_picker);   //这是布局中的日期控件
        // The layout holds a date picker too; it is hidden so only the time is chosen.
        dp.setVisibility(View.GONE);    //隐藏日期部分的控件
        tp = (RuleTimePicker) findViewById(R.id.time_picker);	//这是布局中的时间控件
        tp.setVisibility(View.VISIBLE);	//显示时间空间
        dp.setCalendarViewShown(false);
        tp.setIs24HourView(true);
        // 获得确定按钮
        cancel = (Button) findViewById(R.id.btn_cancel);
        Ok = (Button) findViewById(R.id.btn_ok);
        Ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        resizePikcer(dp);
        resizePikcer(tp);

        Calendar calendar = Calendar.getInstance();
        // 设置初始时间
        calendar.set(dp.getYear(),
                dp.getMonth() + 1, dp.getDayOfMonth(),
                tp.getCurrentHour(), tp
                        .getCurrentMinute());
        // 设置TimePicker监听事件
        tp.setOnTimeChangedListener(this);

        // 初始化时间显示
        String sM;
        if (tp.getCurrentMinute() < 10) {
            sM = "0" + tp.getCurrentMinute();
        } else {
            sM = "" + tp.getCurrentMinute();
        }
        dateTime = tp.getCurrentHour() + ":" + sM;

        date_time_value = (TextView) findViewById(R.id.date_time_value);
        // Applied after the picker is found, so a rule set before show() still reaches it.
        if (timeRule != null) {
            tp.setTime(timeRule[0], timeRule[1], timeRule[2], timeRule[3]);
        }
    }

    /**
     * Tracks the time as "H:MM" with a padded minute, e.g. 14 and 3 give "14:03".
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        String sM;
        if (minute < 10) {
            sM = "0" + minute;
        } else {
            sM = "" + minute;
        }
        dateTime = hourOfDay + ":" + sM;
    }


    private void resizePikcer(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }


    /*
     * 遍历一个viewGroup里面的所有子View
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Recursive search that enters only LinearLayout children. The first nested layout
        // yielding any picker returns its list immediately, dropping pickers already collected at
        // this level. A null group gives an empty list.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /*
     * 调整numberpicker大小
     */
    @SuppressLint("NewApi")
    private void resizeNumberPicker(NumberPicker np) {
        // MATCH_PARENT width with 10 px side margins lets each picker fill its row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    public void setDateChangedListener(DataTimeChange dateChangedListener) {

        this.dateChangedListener = dateChangedListener;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The result text comes from RuleTimePicker.getShowTime; the listener must be set
                // by now, since it is called directly.
                dateChangedListener.getDate(tp.getShowTime());
                cancel();
                dismiss();
                break;
            case R.id.btn_cancel:
                cancel();
                dismiss();
                break;
        }
    }


    public interface DataTimeChange {
        void getDate(String time);
    }


    /**
     * Order is start hour, start minute, end hour, end minute, unlike TimeDialog.setTime. tp is
     * null until onCreate, so the array keeps the rule for onCreate to apply.
     */
    public void setTimeRule(int startHour, int startMinute, int endHour, int endMinute) {
    		timeRule = new int[]{startHour, startMinute, endHour, endMinute};
    		if (tp != null) {
    			tp.setTime(startHour,startMinute,endHour,endMinute);
    		}
    	
    }
}
