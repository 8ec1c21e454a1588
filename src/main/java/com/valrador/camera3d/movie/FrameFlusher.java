package com.valrador.camera3d.movie;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A GL program that draws the movie's frames. Subclasses link their shaders and look up their
 * variables in linkProgram, and switch their vertex attributes on and off around a draw.
 */
public abstract class FrameFlusher {

	/**
	 * Set by linkProgram. The id belongs to the GL context it was made in, so linkProgram runs
	 * again on each new surface.
	 */
	public int program;

	public abstract void linkProgram();

	public abstract void enableAttribs();

	public abstract void disableAttribs();

	/**
	 * Compiles and links the two shaders; returns the program id.
	 */
	protected int createProgram(String vertexShaderSource, String fragmentShaderSource) {
		return OpenGlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
	}
}
