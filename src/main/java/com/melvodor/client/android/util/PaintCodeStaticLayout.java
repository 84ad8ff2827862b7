package com.melvodor.client.android.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Keeps one StaticLayout for a PaintCode text drawing (StyleKitLabel) and builds a new one only
 * when the width, alignment, text or paint changes.
 */
public class PaintCodeStaticLayout {

	private StaticLayout layout;
	private int width;
	private Layout.Alignment alignment;
	private CharSequence source;
	private TextPaint paint;

	public StaticLayout get(int width, Layout.Alignment alignment, CharSequence source, TextPaint paint) {
		if (layout == null || this.width != width || this.alignment != alignment
				|| !equal(this.source, source) || this.paint != paint) {
			this.width = width;
			this.alignment = alignment;
			this.source = source;
			this.paint = paint;
			layout = new StaticLayout(source == null ? "" : source, paint, Math.max(width, 0),
					alignment, 1, 0, false);
		}
		return layout;
	}

	private static boolean equal(CharSequence a, CharSequence b) {
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}
}
