// Stand-in for the Mojing VR SDK core (a native head-tracking and rendering library), which can't
// be had here. No headset is attached: the head angles are those of a still head (all zero) unless
// set with setLastHeadEulerAngles (stand-in only, for tests and runs that turn the head), the SDK log
// goes to the Android log, and key/axis events meant for a native engine are only logged.
package com.cyveto.mojing;

import android.util.Log;

public class MojingSDK {
	private static final String TAG = "MojingSDK";
	private static final float[] headAngles = new float[3];

	// Fills yaw, pitch and roll in radians: the last ones set, zero for a still head.
	public static void getLastHeadEulerAngles(float[] angles) {
		for (int i = 0; i < angles.length && i < 3; i++) {
			angles[i] = headAngles[i];
		}
	}

	// Stand-in only: turns the head to these yaw, pitch and roll angles (radians).
	public static void setLastHeadEulerAngles(float yaw, float pitch, float roll) {
		headAngles[0] = yaw;
		headAngles[1] = pitch;
		headAngles[2] = roll;
	}

	public static void LogTrace(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogError(String msg) {
		Log.e(TAG, msg);
	}

	public static void OnKeyEvent(String deviceName, int keyCode, boolean down) {
		Log.d(TAG, "key " + keyCode + (down ? " down" : " up") + " from " + deviceName);
	}

	public static void OnAxisEvent(String deviceName, int axisCode, float value) {
		Log.d(TAG, "axis " + axisCode + " = " + value + " from " + deviceName);
	}

	public static void NativeSetMojing2Number(int number) {
		Log.d(TAG, "Mojing2 count " + number);
	}
}
