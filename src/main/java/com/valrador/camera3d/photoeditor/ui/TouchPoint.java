package com.valrador.camera3d.photoeditor.ui;

/**
 * A point in pixels, used by the drag and rotate/scale listeners.
 */
class TouchPoint {
	/**
	 * Mutable, so a listener can move a point in place.
	 */
	public int x;
	public int y;

	TouchPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
