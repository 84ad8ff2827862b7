/*
 * Converts between six car type labels and the codes 1 to 6, where each code is the label's
 * position in carTypes plus one.
 */
package com.melvodor.client.android.util;

public class CarTypeUtil {

    public static CharSequence[] carTypes() {
        return new CharSequence[]{"轿车", "SUV", "MPV", "跑车", "皮卡", "其他"};
    }

    public static Integer mapCarTypeToInt(String name) {
        Integer type = null;
        switch (name) {
            case "轿车": type = 1;
                break;
            case "SUV": type = 2;
                break;
            case "MPV": type = 3;
                break;
            case "跑车": type = 4;
                break;
            case "皮卡": type = 5;
                break;
            case "其他": type = 6;
                break;
        }

        return type;
    }

    public static String name(Integer type) {
        // A null type throws on unboxing and codes outside 1 to 6 throw
        // ArrayIndexOutOfBoundsException; mapCarTypeToInt returns null for an unknown label and
        // throws on a null one.
        return carTypes()[type - 1].toString();
    }

}
