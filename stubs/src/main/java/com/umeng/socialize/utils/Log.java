// Stand-in for the Umeng social share SDK, which can't be had here: the SDK's debug log, written
// to the Android log.
package com.umeng.socialize.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
