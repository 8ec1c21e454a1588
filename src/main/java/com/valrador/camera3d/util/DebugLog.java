/*
 * Wraps android.util.Log at four levels behind the ENABLED constant, which is false here, so every
 * call, including logDebug in writeExifJpeg, prints nothing.
 */
package com.valrador.camera3d.util;

import android.util.Log;

public class DebugLog {
	/***<consts>**********************************************************/
	private static final boolean ENABLED = false;
	
	public static void logVerbose(String tag, String msg) {
		if(ENABLED) Log.v(tag, msg);
	}
	
	public static void logDebug(String tag, String msg) {
		if(ENABLED) Log.d(tag, msg);
	}
	
	public static void logInfo(String tag, String msg) {
		if(ENABLED) Log.i(tag, msg);
	}
	
	public static void logError(String tag, String msg) {
		if(ENABLED) Log.e(tag, msg);
	}
}
