/*
 * Shows a centred, untitled calendar dialog and reports one picked day to a listener as a
 * yyyy-MM-dd string. onCreate sizes the window, then wires two sets of callbacks on the
 * CalendarView: date selection, which checks the pick against the current moment according to the
 * canAfter mode, and the widget's confirm and cancel buttons. An accepted pick is formatted,
 * handed to the listener and closes the dialog at once. A rejected pick clears the view's
 * selection and leaves mSelectDate null, and mSelectDate is the state that the confirm callback
 * reads.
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

public class CalendarDialog extends Dialog {

    private Context mContext;
    private OnDateSelectedListener mListener;
    /**
     * Last kept pick; set back to null on unselect and on every rejected pick, and read by
     * onWidgetConfirm.
     */
    private Date mSelectDate;
    private int canAfter; //可选日期范围；0只能选当天以后，1只能选当天以前，2不限，3当天或者当天以后
    String selectTime; // 选择的时间
    String dateTime; //时间戳

    public CalendarDialog(Context context, OnDateSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        // Mode 0 falls to the final else branch, which accepts only instants strictly after now.
        canAfter = 0;
    }

    public CalendarDialog(Context context, int canAfter, OnDateSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        this.canAfter = canAfter;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar);

        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // The width comes from the app-wide stored screen width; 0 means it was never measured, so
        // it is measured from the owning Activity and read again, which needs the context passed
        // in to be an Activity or the cast throws ClassCastException.
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        // Uses 90% of the width, e.g. a 1080 px screen gives a 972 px dialog; the height wraps the
        // calendar layout.
        window.setLayout((int) (width * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        final CalendarView cv_date = (CalendarView) findViewById(R.id.cv_date);
        cv_date.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
                mSelectDate = null;
            }

            @Override
            public void onDateSelected(Date date) {
                // Both values are full instants, not calendar days, so each comparison below
                // depends on the time of day carried by date as well as on the current time.
                DateTime todayDt = new DateTime();
                DateTime dt = new DateTime(date);

                if (canAfter == 1) {//可选择当天以前的日期

                    // Rejects anything later than the current moment; this is the only mode that
                    // also shows a toast on rejection.
                    if(dt.isAfter(todayDt)){//选择日期晚于当前日期
                        mSelectDate = null;
                        LogUtil.i("CalendarDialog", "只能选择当天以前的日期");
                        ToastUtil.show(mContext, "入驻时间只能选择当天以前的日期");
                        cv_date.clearOldSelections();
                        cv_date.updateDataSetChanged();
                    }else{
                        mSelectDate = date;
                        // Guards a null date from the view: the prompt toast is shown and the
                        // dialog stays open.
                        if (mSelectDate == null) {//未选择时间
                            ToastUtil.show(mContext, "请选择日期");
                        } else {
                            if (mListener != null) {
                                // SimpleDateFormat built this way uses the device's default time
                                // zone and locale, so the string names the local calendar day of
                                // date.
                                SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                                mListener.onDateSelected(mFormatter.format(mSelectDate));
                            }
                            // The dialog closes whether or not a listener was set.
                            dismiss();
                        }
                    }

                } else if (canAfter == 2) {//可选择当天以前和当天以后的日期

                    // Mode 2 takes any date with no comparison.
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

                } else if (canAfter == 3) {//可选择当天或者当天以后的日期

                    // Compares against exactly 24 hours before now, not the start of today: at
                    // 10:00 now, a date at 00:00 today is after 10:00 yesterday and passes, while
                    // 00:00 yesterday is before it and is rejected.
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
                        // Rejection in this mode is only logged; no toast is shown.
                        mSelectDate = null;
                        LogUtil.i("CalendarDialog", "只能选择当天或者当天以后的日期");
                        cv_date.clearOldSelections();
                        cv_date.updateDataSetChanged();
                    }
                } else {//其他值 只可以选择当天以后的日期

                    // Strictly after now, so today is rejected whenever date carries an earlier
                    // time than the current moment, e.g. 00:00 today checked at any later hour.
                    if (dt.isAfter(todayDt)) {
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
                        mSelectDate = null;
                        LogUtil.i("CalendarDialog", "只能选择当天以后的日期");
                        cv_date.clearOldSelections();
                        cv_date.updateDataSetChanged();
                    }
                }
            }
        });
        cv_date.setOnWidgetStateListener(new CalendarView.OnWidgetStateListener() {
            @Override
            public void onWidgetConfirm() {
                // Delivers whatever mSelectDate still holds; after a rejection or an unselect it
                // is null, so the prompt toast shows instead and the dialog stays open.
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

            // Cancel closes without calling the listener.
            @Override
            public void onWidgetCancel() {
                dismiss();
            }
        });
    }

    public interface OnDateSelectedListener {
        /**
         * Receives the chosen date formatted as yyyy-MM-dd.
         */
        public void onDateSelected(String dateTime);
    }
}
