/*
 * Sets a TextView's text, then registers a global-layout listener built from the same view and
 * text so its work runs after layout.
 */
package com.melvodor.client.android.widget;

import android.view.ViewTreeObserver;
import android.widget.TextView;

public class WidgetUtil {

    public WidgetUtil() {
    }

    public static void handleTextView(TextView textView, String textStr) {
        textView.setText(textStr);
        ViewTreeObserver vto = textView.getViewTreeObserver();
        MyOnGlobalLayoutListener layoutListener = new MyOnGlobalLayoutListener(textView, textStr);
        vto.addOnGlobalLayoutListener(layoutListener);
    }
}
