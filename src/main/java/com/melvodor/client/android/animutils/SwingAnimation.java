/*
 * Animation subclass that adds no behavior of its own.
 */
package com.melvodor.client.android.animutils;

import android.view.animation.Animation;

public class SwingAnimation extends Animation {
}
