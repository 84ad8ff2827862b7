// Stand-in for com.mobike.library.Mobike (MobikeView physics library, not served): moves a view group's children under gravity.
package com.mobike.library;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A small falling-and-bouncing simulation for the children of one view group. Gravity comes from
 * the accelerometer (x, y in m/s^2); each frame the children are moved by their translation and
 * bounce off the group's edges, losing half their speed.
 */
public class Mobike {
    /** Screen pixels per metre of fall, per density unit. */
    private static final float PIXELS_PER_METER = 160f;
    private static final float BOUNCE = 0.5f;

    private final ViewGroup container;
    private final Map<View, float[]> velocities = new HashMap<>();
    private float gravityX = 0f;
    private float gravityY = 9.8f;
    private boolean running;
    private long lastFrameNanos;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = System.nanoTime();
            float dt = lastFrameNanos == 0 ? 0f : Math.min((now - lastFrameNanos) / 1e9f, 0.05f);
            lastFrameNanos = now;
            move(dt);
            if (container.isAttachedToWindow() && container.isShown()) {
                container.postOnAnimation(this);
            } else {
                running = false;
            }
        }
    };

    Mobike(ViewGroup container) {
        this.container = container;
    }

    public void onSensorChanged(float x, float y) {
        gravityX = x;
        gravityY = y;
    }

    /**
     * Starts moving the children; they move while the group is shown. A second call while
     * running does nothing.
     */
    public void onStart() {
        if (running) {
            return;
        }
        running = true;
        lastFrameNanos = 0;
        container.postOnAnimation(step);
    }

    private void move(float dt) {
        float scale = PIXELS_PER_METER * container.getResources().getDisplayMetrics().density;
        int width = container.getWidth();
        int height = container.getHeight();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            float[] v = velocities.get(child);
            if (v == null) {
                v = new float[2];
                velocities.put(child, v);
            }
            v[0] += gravityX * scale * dt;
            v[1] += gravityY * scale * dt;
            float x = child.getTranslationX() + v[0] * dt;
            float y = child.getTranslationY() + v[1] * dt;
            float minX = -child.getLeft();
            float maxX = width - child.getRight();
            float minY = -child.getTop();
            float maxY = height - child.getBottom();
            if (x < minX || x > maxX) {
                x = Math.max(minX, Math.min(maxX, x));
                v[0] = -v[0] * BOUNCE;
            }
            if (y < minY || y > maxY) {
                y = Math.max(minY, Math.min(maxY, y));
                v[1] = -v[1] * BOUNCE;
            }
            child.setTranslationX(x);
            child.setTranslationY(y);
        }
    }
}
