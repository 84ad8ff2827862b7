/*
 * Shows a centred calendar dialog on CalendarViewOfSapce that can pre-highlight a run of days and
 * reports a chosen day to a listener as a yyyy-MM-dd string. Selecting a day later than now only
 * keeps it in mSelectDate, and the confirm button then delivers it and closes; an earlier day
 * clears the view's selection. Unselecting a day, by contrast, delivers that day at once and
 * closes. setTime reads cv_date, which onCreate assigns, so it must run after the dialog has been
 * created.
 */
package com.melvodor.client.android.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarSpaceDialog extends Dialog {

    private Context mContext;
    private OnDateSelectedListener mListener;
    private Date mSelectDate;
    String selectTime; // 选择的时间

    private CalendarViewOfSapce cv_date;
    public CalendarSpaceDialog(Context context, OnDateSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar_space);

        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        window.setLayout((int) (width * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        cv_date = (CalendarViewOfSapce) findViewById(R.id.cv_date);
        cv_date.setOnDateSelectedListener(new CalendarViewOfSapce.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
                // Unlike the other calendar dialogs, an unselect counts as a choice: the
                // unselected date is kept, sent to the listener, and the dialog closes.
                mSelectDate = date;
                if (mListener != null) {
                    SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    mListener.onDateSelected(mFormatter.format(mSelectDate));
                }
                dismiss();
            }

            @Override
            public void onDateSelected(Date date) {
                DateTime todayDt = new DateTime();
                DateTime dt = new DateTime(date);
                // Strictly after the current instant, so a date at 00:00 today is rejected at any
                // later hour; an accepted date waits for confirm rather than closing the dialog.
                if (dt.isAfter(todayDt)) {
                    mSelectDate = date;
                } else {
                    mSelectDate = null;
                    LogUtil.i("CalendarDialog", "只能选择当天以后的日期");
                    cv_date.clearOldSelections();
                    cv_date.updateDataSetChanged();
                }
            }
        });
        cv_date.setOnWidgetStateListener(new CalendarViewOfSapce.OnWidgetStateListener() {
            @Override
            public void onWidgetConfirm() {
                // Confirm is the normal way out for a kept date; with none kept, the prompt toast
                // shows and the dialog stays open.
                if (mSelectDate == null) {//未选择时间
                    ToastUtil.show(mContext, "请选择日期");
                } else {
                    if (mListener != null) {
                        SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        mListener.onDateSelected(mFormatter.format(mSelectDate));
                    }
                    dismiss();
                }
            }

            @Override
            public void onWidgetCancel() {
                dismiss();
            }
        });
    }
    /**
     * Builds cycle consecutive days starting at startDate, each keeping its time of day, and hands
     * the list to the view; e.g. cycle 3 gives startDate, startDate plus 1 day and startDate plus
     * 2 days, while cycle 0 or less gives an empty list.
     */
    public void setTime(Date startDate, int cycle){
        DateTime startDateT = new DateTime(startDate);
        List<Date> dates = new ArrayList<Date>();
        for(int i=0;i<cycle;i++){
            dates.add(startDateT.plusDays(i).toDate());
        }
        cv_date.selectDate(dates);


    }
    public interface OnDateSelectedListener {
        /**
         * Receives the date formatted as yyyy-MM-dd in the device's default time zone.
         */
        public void onDateSelected(String dateTime);
    }
}
