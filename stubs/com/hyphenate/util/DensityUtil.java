// Stand-in for com.hyphenate.util.DensityUtil (Hyphenate/Easemob chat SDK utility, not served): dp to pixels.
package com.hyphenate.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dpValue density-independent pixels in screen pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
