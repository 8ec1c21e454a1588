package com.valrador.camera3d.util;

/**
 * A logger tagged with the simple name of its class; it writes through DebugLog, so it is as
 * quiet as DebugLog is.
 */
public class Logger2 {

	private final String tag;

	public Logger2(Class<?> clazz) {
		// The tag is only the simple name, so same-named classes in different packages log alike.
		this.tag = clazz.getSimpleName();
	}

	public void debug(String msg) {
		DebugLog.logDebug(tag, msg);
	}

	public void log(String msg) {
		DebugLog.logInfo(tag, msg);
	}
}
