// Stand-in for com.parkingwang.keyboard.KeyboardEngine (vehicle plate keyboard library, not served): which keys the keyboard shows.
package com.parkingwang.keyboard;

/**
 * The key sets: province abbreviations for the first character, then digits and letters (no I or
 * O, as on plates), with a delete key and, unless hidden, an OK key.
 */
public class KeyboardEngine {
    static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    static final String CHARACTERS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private boolean hideOKKey;

    public void setHideOKKey(boolean hide) {
        this.hideOKKey = hide;
    }

    boolean isOKKeyHidden() {
        return hideOKKey;
    }

    /**
     * The character keys for the next cell of number.
     */
    String keysFor(String number) {
        return number.isEmpty() ? PROVINCES : CHARACTERS;
    }
}
