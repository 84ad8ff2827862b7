// Stand-in for cn.carbswang.android.numberpickerview.library.NumberPickerView (NumberPickerView library, not served): a wheel picker built on android.widget.NumberPicker.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel picker: values from min to max, shown as the displayed values when those are set.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    /**
     * The text shown for the current value: its displayed value, or the number itself when no
     * displayed values are set.
     */
    public String getContentByCurrValue() {
        String[] displayed = getDisplayedValues();
        if (displayed == null) {
            return String.valueOf(getValue());
        }
        return displayed[getValue() - getMinValue()];
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
