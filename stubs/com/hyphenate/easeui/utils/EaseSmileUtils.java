// Stand-in for com.hyphenate.easeui.utils.EaseSmileUtils (EaseUI chat UI library, not served): text with emojis, ready for a TextView.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Turns text holding emoji texts into spannable text for display. The emoji set here is Unicode,
 * which a TextView draws by itself, so the text is returned as a Spannable with the spans it
 * already carries and no image spans added.
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
    }
}
