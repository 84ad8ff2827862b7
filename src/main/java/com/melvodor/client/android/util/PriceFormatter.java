/*
 * Formats a price with exactly two decimals; for example, 3.5 becomes "3.50".
 */
package com.melvodor.client.android.util;

import java.text.DecimalFormat;

public class PriceFormatter {
    public static String text(Double price) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(price);
    }
}
