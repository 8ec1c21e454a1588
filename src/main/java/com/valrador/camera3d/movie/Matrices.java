package com.valrador.camera3d.movie;

/**
 * 4x4 matrices in the column-major layout of android.opengl.Matrix.
 */
public class Matrices {

	/**
	 * Callers copy it before changing a matrix made from it.
	 */
	public static final float[] IDENTITY = {
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1 };
}
