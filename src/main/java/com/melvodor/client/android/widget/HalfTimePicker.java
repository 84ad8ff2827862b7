/*
 * Restricts a TimePicker to 24-hour times on half hours by swapping the minute spinner's values
 * for the two entries of DISPLAYED_MINS, then presets the next half hour from now. The hour and
 * minute spinners are found by reflection on platform ids, and a spinner the lookup cannot find is
 * left as is. Below Honeycomb nothing is changed. getShowTime formats the selection as HH:mm.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.melvodor.client.android.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class HalfTimePicker extends TimePicker {

    public static final String[] DISPLAYED_MINS = new String[]{"00", "30"};
    private static final String TAG = "HalfTimePicker";

    public HalfTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        setIs24HourView(true);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            NumberPicker startMinSpiner;
            startMinSpiner = getMinuteSpinner();
            // Read before the spinner is changed, so this is still the real current minute held by
            // the platform picker.
            int minute = getCurrentMinute();

            if (null != startMinSpiner) {
                startMinSpiner.setMinValue(0);
                startMinSpiner.setMaxValue(DISPLAYED_MINS.length - 1);
                startMinSpiner.setDisplayedValues(DISPLAYED_MINS);

                // Rounds up to the next half hour: at 9:40 the index becomes 0 ("00") and the hour
                // below is raised to 10; at 9:10 the index becomes 1 ("30") and the hour stays 9.
                if (minute >= 30) {
                    startMinSpiner.setValue(0);
                } else {
                    startMinSpiner.setValue(1);
                }
                try {
                    startMinSpiner.setWrapSelectorWheel(true);
                } catch (IllegalStateException e) {
                    LogUtil.w(TAG, e.getMessage());
                }

                startMinSpiner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    }
                });
            }
            NumberPicker hourPicker = getHourSpinner();
            if (hourPicker != null) {
                // The hour comes from the clock directly, not from the picker.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (minute >= 30) {
                    hour = hour + 1;
                }
                hourPicker.setValue(hour);
            }
        } else {
            LogUtil.i(TAG, "NumberPicker call requires API level 11");
        }
    }

    /**
     * Looks up the id named minute in com.android.internal.R$id and finds that view in this
     * picker. Any exception, including a missing field or a failed cast, yields null and a log
     * entry.
     */
    private NumberPicker getMinuteSpinner() {
        NumberPicker startMinSpiner = null;
        try {
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("minute");
            startMinSpiner = (NumberPicker) findViewById(field.getInt(null));
        } catch (Exception e) {
            LogUtil.e(TAG, "get minute numberpicker fail");
        }

        return startMinSpiner;
    }

    /**
     * Same lookup as getMinuteSpinner, using the id named hour.
     */
    private NumberPicker getHourSpinner() {
        NumberPicker startHourSpiner = null;
        try {
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("hour");
            startHourSpiner = (NumberPicker) findViewById(field.getInt(null));
        } catch (Exception e) {
            LogUtil.e(TAG, "get hour numberpicker fail");
        }

        return startHourSpiner;
    }

    public String getShowTime() {
        int hour = getCurrentHour();
        String showHour;
        if (hour < 10)
            showHour = "0" + hour;
        else
            showHour = String.valueOf(hour);

        // On Honeycomb and later with the minute spinner found, the minute is an index, e.g. hour 9 and index 1
        // give "09:30". Otherwise the raw minute is appended without padding.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && getMinuteSpinner() != null ? showHour + ":" + HalfTimePicker.DISPLAYED_MINS[getCurrentMinute()] : showHour + ":" + getCurrentMinute();

    }


}
