package com.melvodor.client.android.widget;

/**
 * A point with double coordinates, used for the polygon tests in PointUtil and for the outline
 * points of a space on the map.
 */
public class MyPoint {

	public double x;
	public double y;

	public MyPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
