/*
 * Shows a centred calendar dialog built on CalendarViewNew that accepts a date from today onward
 * and reports it to a listener as a yyyy-MM-dd string. onCreate sizes the window, finds the view
 * and wires its selection and confirm/cancel callbacks, which share the kept pick through
 * mSelectDate. The public setters forward options such as a day count, the previously chosen date,
 * today and weekend flags and a start date to the view. They read cv_date, which is only assigned
 * in onCreate, so they must be called after the dialog has been created, for example after show(),
 * or they throw NullPointerException.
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
import java.util.Date;

import org.joda.time.DateTime;

public class CalendarDialogNew extends Dialog {

    private Context mContext;
    private OnDateSelectedListener mListener;
    private Date mSelectDate;
    String selectTime; // 选择的时间
    String dateTime; //时间戳

    /**
     * Assigned in onCreate; null before it.
     */
    private CalendarViewNew cv_date;
    /**
     * Copy of the string last passed to setLastSelectDate.
     */
    private String lastSelectDate;

    /**
     * Passes the count to the view's setDays; needs onCreate to have run first.
     */
    public void setSelectDayCount(int selectDayCount) {
        this.selectDayCount = selectDayCount;
        cv_date.setDays(selectDayCount);
    }

    private int selectDayCount;
    public CalendarDialogNew(Context context, OnDateSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar_new);

        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // Same width rule as CalendarDialog: when the stored width is 0 it is measured from the
        // Activity, then 90% of it is used.
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        window.setLayout((int) (width * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        cv_date = (CalendarViewNew) findViewById(R.id.cv_date);
        cv_date.setOnDateSelectedListener(new CalendarViewNew.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
                mSelectDate = null;
            }

            @Override
            public void onDateSelected(Date date) {
                DateTime todayDt = new DateTime();
                DateTime dt = new DateTime(date);
                // The limit is 24 hours before now, so a date at 00:00 today passes at any hour
                // while 00:00 yesterday fails; this check itself does not look at the weekday or
                // at the setters' options.
                if (dt.isAfter(todayDt.minusDays(1))) {
                        mSelectDate = date;
                    if (mSelectDate == null) {//未选择时间
                        ToastUtil.show(mContext, "请选择日期");
                    } else {
                        if (mListener != null) {
                            SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                            mListener.onDateSelected(mFormatter.format(mSelectDate));
                        }
                        dismiss();
                    }
                } else {
                    // Rejection clears the view's selection and is only logged, under the same tag
                    // that CalendarDialog uses.
                    mSelectDate = null;
                    LogUtil.i("CalendarDialog", "只能选择当天或者当天以后的日期");
                    cv_date.clearOldSelections();
                    cv_date.updateDataSetChanged();
                }
            }
        });
        cv_date.setOnWidgetStateListener(new CalendarViewNew.OnWidgetStateListener() {
            @Override
            public void onWidgetConfirm() {
                // Delivers whatever mSelectDate still holds; after a rejection or an unselect it
                // is null, so the prompt toast shows instead.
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
     * The string goes to the view's setDate unchanged, so it must be in whatever form that view
     * parses.
     */
    public void setLastSelectDate(String lastSelectDate){
        this.lastSelectDate=lastSelectDate;
        cv_date.setDate(this.lastSelectDate);
    }
    /**
     * Like the two setters below, this forwards straight to the view and keeps no state in the
     * dialog.
     */
    public void setCanSelectToday(boolean canSelectToday) {
        cv_date.setCanSelectToday(canSelectToday);
    }
    public void setCanSelectSunday(boolean canSelectSunday) {
        cv_date.setCanSelectSunday(canSelectSunday);
    }

    public void setCanSelectSaturday(boolean canSelectSaturday) {
        cv_date.setCanSelectSaturday(canSelectSaturday);
    }

    public void setBeginCanSelectDate(String beginCanSelectDate) {
        cv_date.setBeginCanSelectDate(beginCanSelectDate);
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(String dateTime);
    }
}
