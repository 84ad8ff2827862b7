// Stand-in for com.mobike.library.MobikeView (MobikeView physics library, not served): a FrameLayout whose children fall and bounce.
package com.mobike.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children fall under a gravity set from the device's tilt and bounce off
 * its edges, once getmMobike().onStart() has run.
 */
public class MobikeView extends FrameLayout {
    private final Mobike mobike = new Mobike(this);

    public MobikeView(Context context) {
        super(context);
    }

    public MobikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mobike getmMobike() {
        return mobike;
    }
}
