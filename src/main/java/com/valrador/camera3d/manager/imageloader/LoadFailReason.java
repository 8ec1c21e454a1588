package com.valrador.camera3d.manager.imageloader;

/**
 * Why an image could not be loaded.
 */
public class LoadFailReason {

	private final Throwable cause;

	/**
	 * Either an Exception or an OutOfMemoryError from decoding.
	 */
	LoadFailReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
