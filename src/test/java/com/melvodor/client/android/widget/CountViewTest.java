/*
 * Runs CountView on Robolectric's paused main looper: idleFor advances the fake clock so each
 * posted one-second tick runs in turn. After each step the test reads the text of the view's first
 * child TextView. The tests cover the wait before the start, hh:mm:ss formatting, replacing a
 * running countdown with setTime, the single end callback and stopping with cancle.
 */
package com.melvodor.client.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The group-buy countdown as its screens lay it out (default style: one hh:mm:ss field).
 */
@RunWith(RobolectricTestRunner.class)
public class CountViewTest {

    /**
     * A set-up Activity gives the view a real themed context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private CountView inflated() {
        // An empty attribute set selects the default style, whose first child is the TextView that
        // shown reads.
        return new CountView(activity, Robolectric.buildAttributeSet().build());
    }

    private static String shown(CountView view) {
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aCountdownWaitsForItsStartThenTicksDownEverySecondAndEnds() {
        CountView view = inflated();
        int[] ended = {0};
        view.setCountDownData(() -> ended[0]++);

        // begin(2, 3725) waits 2 seconds on the "coming soon" text, then shows 3725 s as 1 h 2 min
        // 5 s, that is 01:02:05.
        view.begin(2, 3725);
        assertEquals("即将开始", shown(view));
        pass(1);
        assertEquals("即将开始", shown(view));
        pass(1);
        assertEquals("01:02:05", shown(view));
        pass(1);
        assertEquals("01:02:04", shown(view));

        // A new time replaces the running countdown; hours do not wrap at a day.
        view.setTime(100 * 3600 + 9);
        // idle() runs only what is already due without moving the clock, so the new time shows
        // before any tick.
        shadowOf(Looper.getMainLooper()).idle();
        // 100 × 3600 + 9 s is 100 hours and 9 seconds, and the hour field widens to three digits.
        assertEquals("100:00:09", shown(view));

        view.setTime(3);
        // Five seconds is more than the three left, and the counter shows the end listener ran
        // exactly once, not once per extra tick.
        pass(5);
        assertEquals(1, ended[0]);
    }

    @Test
    public void cancelStopsTheCountdownWhereItIs() {
        CountView view = inflated();
        view.setTime(65);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01:05", shown(view));
        view.cancle();
        // After cancle, three more seconds pass without the text changing.
        pass(3);
        assertEquals("00:01:05", shown(view));
    }
}
