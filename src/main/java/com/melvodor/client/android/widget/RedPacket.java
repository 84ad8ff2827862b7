package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvodor.client.android.util.DensityUtil;

import java.util.Random;

/**
 * One falling red packet of RedPacketView: its bitmap scaled by a random factor between the
 * smallest and largest size, and its position. RedPacketView draws it with its left edge at half
 * the screen width minus 80dp and its centre at y, so the hit test uses the same place.
 */
public class RedPacket {

	private static final Random RANDOM = new Random();

	public Bitmap bitmap;
	public int width;
	public int height;
	public float x;
	public float y;
	/**
	 * Whether this packet holds a prize; drawn anew by isRealRedPacket().
	 */
	public boolean isRealRed;

	public RedPacket(Context context, Bitmap originalBitmap, int speed, float maxSize, float minSize, int viewWidth) {
		float scale = minSize + RANDOM.nextFloat() * (maxSize - minSize);
		width = Math.max(1, (int) (originalBitmap.getWidth() * scale));
		height = Math.max(1, (int) (originalBitmap.getHeight() * scale));
		bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
		x = DensityUtil.parserInfo(context)[0] / 2 - DensityUtil.dip2px(context, 80);
		y = -height;
		isRealRed = isRealRedPacket();
	}

	/**
	 * A fresh draw: one packet in two holds a prize.
	 */
	public boolean isRealRedPacket() {
		return RANDOM.nextBoolean();
	}

	public boolean isContains(float touchX, float touchY) {
		return touchX >= x && touchX <= x + width && touchY >= y - height / 2 && touchY <= y + height / 2;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
