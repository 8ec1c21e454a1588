package com.valrador.camera3d.movie;

/**
 * The camera move over one photo of the movie: a zoom and a pan of its texture.
 */
public class ViewTransform extends UvTransform {

	/**
	 * Back to the whole photo, unmoved.
	 */
	public void reset() {
		setScale(1, 1);
		setTranslation(0, 0);
	}

	public void scaleBy(float sx, float sy) {
		scale(sx, sy);
	}

	public void pan(float dx, float dy) {
		translate(dx, dy);
	}
}
