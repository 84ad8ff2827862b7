/*
 * Shows a dialog holding a hidden DatePicker and a HalfTimePicker, with OK and cancel buttons.
 * After inflation, the number pickers in both pickers are narrowed. OK passes the picker's
 * formatted time to the DataTimeChange listener before closing, and time changes are only logged.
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
import android.widget.TimePicker;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HalfTimePickerDialog extends Dialog implements TimePicker.OnTimeChangedListener, View.OnClickListener {

    private DatePicker dp;
    private HalfTimePicker tp;
    private DataTimeChange dateChangedListener;
    private Button Ok;
    private Button cancel;

    public HalfTimePickerDialog(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_datetime_half);

        dp = (DatePicker) findViewById(R.id.date_picker);
        dp.setVisibility(View.GONE);
        tp = (HalfTimePicker) findViewById(R.id.time_picker);
        tp.setVisibility(View.VISIBLE);
        dp.setCalendarViewShown(false);
        cancel = (Button) findViewById(R.id.btn_cancel);
        Ok = (Button) findViewById(R.id.btn_ok);
        Ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        resizePikcer(dp);
        resizePikcer(tp);

        Calendar calendar = Calendar.getInstance();
        calendar.set(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());

        tp.setOnTimeChangedListener(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        LogUtil.i("HalfTimePickerDialog", "onTimeChanged:" + "hourOfDay=" + hourOfDay + "&" + "minute=" + minute);
    }


    private void resizePikcer(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * Walks the children in order, collecting NumberPicker children and descending only into
     * LinearLayout children. The first nested LinearLayout that yields any picker returns its list
     * at once, dropping pickers gathered so far and any later siblings. A null group or no match
     * gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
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

    @SuppressLint("NewApi")
    private void resizeNumberPicker(NumberPicker np) {
        // The LayoutParams constructor takes pixels, so each picker becomes 80 px wide with 10 px
        // margins on each side whatever the screen density; for example, two pickers take 200 px
        // in a row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    public void setDateChangedListener(DataTimeChange dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * Receives the time text from getShowTime, such as 09:30.
     */
    public interface DataTimeChange {
        void getDate(String s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:

                // The listener is called without a null check, so setDateChangedListener must be
                // called before OK can be tapped.
                dateChangedListener.getDate(tp.getShowTime());
                // cancel() also dismisses the dialog and fires any cancel listener, so a cancel
                // listener fires on OK as well; the following dismiss() finds the dialog already
                // closed.
                this.cancel();
                this.dismiss();
                break;
            case R.id.btn_cancel:
                this.cancel();
                this.dismiss();
                break;
        }
    }

}
