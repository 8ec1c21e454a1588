package com.valrador.camera3d.movie;

import android.graphics.PointF;

/**
 * A rectangle given by two corners.
 */
public class PointFRect {

	public PointF min = new PointF();
	public PointF max = new PointF();

	/**
	 * Swaps coordinates where needed, so min is the lower corner on both axes.
	 */
	public void normalize() {
		if (min.x > max.x) {
			float x = min.x;
			min.x = max.x;
			max.x = x;
		}
		if (min.y > max.y) {
			float y = min.y;
			min.y = max.y;
			max.y = y;
		}
	}
}
