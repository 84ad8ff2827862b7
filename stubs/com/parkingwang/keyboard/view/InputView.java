// Stand-in for com.parkingwang.keyboard.view.InputView (vehicle plate keyboard library, not served): a row of plate character cells.
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a plate number one character per cell: 7 cells, or 8 when the eighth (new-energy plates)
 * is shown. The attached PopupKeyboard types into it.
 */
public class InputView extends LinearLayout {
    private static final int MAX_CELLS = 8;

    private final TextView[] cells = new TextView[MAX_CELLS];
    private String number = "";

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_CELLS; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(18);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            cells[i] = cell;
        }
        cells[MAX_CELLS - 1].setVisibility(GONE);
    }

    /**
     * Shows or hides the eighth cell; hiding it drops an eighth character already typed.
     */
    public void set8thVisibility(boolean visible) {
        cells[MAX_CELLS - 1].setVisibility(visible ? VISIBLE : GONE);
        updateNumber(number);
    }

    /**
     * Shows number, cut to the cells shown.
     */
    public void updateNumber(String number) {
        String text = number == null ? "" : number;
        int max = getCellCount();
        if (text.codePointCount(0, text.length()) > max) {
            text = text.substring(0, text.offsetByCodePoints(0, max));
        }
        this.number = text;
        int offset = 0;
        for (int i = 0; i < MAX_CELLS; i++) {
            if (offset < text.length()) {
                int next = text.offsetByCodePoints(offset, 1);
                cells[i].setText(text.substring(offset, next));
                offset = next;
            } else {
                cells[i].setText("");
            }
        }
    }

    public String getNumber() {
        return number;
    }

    public boolean is8thVisible() {
        return cells[MAX_CELLS - 1].getVisibility() == VISIBLE;
    }

    /**
     * Every shown cell holds a character.
     */
    public boolean isCompleted() {
        return number.codePointCount(0, number.length()) == getCellCount();
    }

    private int getCellCount() {
        return is8thVisible() ? MAX_CELLS : MAX_CELLS - 1;
    }
}
