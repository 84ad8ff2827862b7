// Stand-in for com.parkingwang.keyboard.OnInputChangedListener (vehicle plate keyboard library, not served).
package com.parkingwang.keyboard;

/**
 * The plate number changed (isCompleted when every cell is filled), or input was finished
 * (isAutoCompleted when by filling the last cell, false when by the OK key).
 */
public interface OnInputChangedListener {

    void onChanged(String number, boolean isCompleted);

    void onCompleted(String number, boolean isAutoCompleted);
}
