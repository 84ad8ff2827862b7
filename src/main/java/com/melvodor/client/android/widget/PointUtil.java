/*
 * Plane geometry over ordered MyPoint vertex lists: a point-in-polygon test by winding count, an
 * orientation test and a signed area. Each method treats the last vertex as joined back to the
 * first.
 */
package com.melvodor.client.android.widget;

import java.util.ArrayList;

public class PointUtil {
	// 判断点是否在多边形内（点在边上或顶点上也视为在内）

	public static boolean InsidePolygon(MyPoint pt,
			ArrayList<MyPoint> polygonPoints) {
		MyPoint point = pt;
		int N = polygonPoints.size();
		int i = 0;
		MyPoint tmp = new MyPoint(point.x, point.y);
		MyPoint[] p = new MyPoint[N + 1];

		// Shifts every vertex so that the tested point becomes the origin.
		for (i = 0; i < N; i++) {
			p[i] = new MyPoint(polygonPoints.get(i).getX() - tmp.x, polygonPoints.get(i).getY()
					- tmp.y);
		}

		p[N] = new MyPoint(p[0].x, p[0].y);
		int quadrantNum1, quadrantNum2;
		if (p[0].x >= 0) {
			if (p[0].y >= 0)
				quadrantNum1 = 0;
			else
				quadrantNum1 = 3;
		} else {
			if (p[0].y >= 0)
				quadrantNum1 = 1;
			else
				quadrantNum1 = 2;
		}
		int flag = 0;
		double f = 0;
		for (i = 1;; i++) {
			if (i > N || (p[i].x == 0 && p[i].y == 0)) {
				break;
			}
			f = p[i].y * p[i - 1].x - p[i].x * p[i - 1].y;
			if ((f == 0)
					&& (p[i - 1].x * p[i].x <= 0 && p[i - 1].y * p[i].y <= 0)) {
				break;
			} else {
				if (p[i].x >= 0) {
					if (p[i].y >= 0)
						quadrantNum2 = 0;
					else
						quadrantNum2 = 3;
				} else {
					if (p[i].y >= 0)
						quadrantNum2 = 1;
					else
						quadrantNum2 = 2;
				}

				// Quadrants run counterclockwise from 0 to 3. A one-step move adds or subtracts 1,
				// and a jump to the opposite quadrant adds or subtracts 2 according to the sign of
				// f. For example, the square (1,1),(-1,1),(-1,-1),(1,-1) around the origin gives
				// quadrants 0,1,2,3,0 and a flag of 4, so the point is inside.
				if (quadrantNum2 == (quadrantNum1 + 1) % 4) {
					flag++;
				} else if (quadrantNum2 == (quadrantNum1 + 3) % 4) {
					flag--;
				} else if (quadrantNum2 == (quadrantNum1 + 2) % 4) {
					if (f > 0)
						flag = flag + 2;
					else
						flag = flag - 2;
				}
				quadrantNum1 = quadrantNum2;
			}

		}

		if (i > N) {
			if (flag == 0)
				return false;
			else
				return true;
		}
		// 循环提前结束：点落在顶点或边上
		return true;
	}

	// Determines whether a polygon is Clockwise.
	public static boolean IsClockwise(MyPoint[] pt) {
		int N = pt.length;
		MyPoint[] p = new MyPoint[N];
		for (int i = 0; i < N; i++)
			p[i] = new MyPoint(pt[i].x, pt[i].y);
		int zcross = 0;
		for (int i = 0; i < N; i++) {
			// Adds up the turn sign at every vertex. More negative (right) turns than positive
			// ones means clockwise, and a tie returns false.
			int j = (i + 1) % N;
			int k = (i + 2) % N;

			double crossproduct = (p[j].x - p[i].x) * (p[k].y - p[j].y)
					- (p[j].y - p[i].y) * (p[k].x - p[j].x);
			if (crossproduct < 0)
				zcross--;
			else if (crossproduct > 0)
				zcross++;
		}
		if (zcross < 0)
			return true;
		else
			return false;
	}

	// 多边形的有向面积（鞋带公式），符号取决于顶点顺序
	public static final double getAreaCalc(MyPoint[] vecPoly) {

		double dS = 0.0;
		int size = vecPoly.length;
		for (int i = 0; i < size; ++i) {
			dS += vecPoly[(i + 1) % size].x * vecPoly[i].y - vecPoly[i].x
					* vecPoly[(i + 1) % size].y;
		}
		// For (0,0),(1,0),(1,1),(0,1) the terms sum to -2, giving -1, so counterclockwise input
		// yields a negative area here. An empty array gives 0.
		dS = dS * 0.5;
		return dS;
	}

}
