/*
 * Holds a bitmap and a result string in static fields shared process-wide.
 */
package com.melvodor.client.android.zxing;

import android.graphics.Bitmap;

public class Comm {
    public static Bitmap barcode;
    public static String result;
}
