package com.melvodor.client.android.util;

import android.graphics.Color;

/**
 * Colour helpers for the PaintCode drawings (StyleKitLabel).
 */
public class PaintCodeColor {

	/**
	 * The same colour with its alpha replaced by newAlpha (0-255).
	 */
	public static int colorByChangingAlpha(int color, int newAlpha) {
		return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
	}
}
