// Stand-in for com.megvii.meglive_sdk.i.e (Megvii liveness SDK internal result helper, not served).
package com.megvii.meglive_sdk.i;

/**
 * Turns the outcome of a colour-flash check step into the result code the detection screen
 * reports. No check runs here, so the step's code is the result code as it is.
 */
public final class e {

    public static int a(int step) {
        return step;
    }
}
