/*
 * Static wrappers around one private SharedPreferences file. Each put opens the file, writes one
 * key, commits synchronously and returns whether the commit succeeded. Each get reads one key,
 * returning a fallback when the key is absent.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	/**
	 * Public and not final, so reassigning it sends every later call to a different preferences
	 * file.
	 */
	public static String PREF_NAME = "com.valrador.camera3d";
	
	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit blocks until the write is stored and returns false if it fails, unlike apply.
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		// A missing key yields null.
		return getStringWithDefault(context, key, null);
	}
	public static String getStringWithDefault(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key) {
		// A missing key yields -1, which cannot be told apart from a stored -1; getLong and
		// getFloat follow the same rule.
		return getIntWithDefault(context, key, -1);
	}
	public static int getIntWithDefault(Context context, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		// Reading a key that was stored as another type throws ClassCastException from
		// SharedPreferences.
		return sp.getInt(key, defValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long getLong(Context context, String key) {
		return getLongWithDefault(context, key, -1);
	}
	public static long getLongWithDefault(Context context, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}

	public static boolean putFloat(Context context, String key, float value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static float getFloat(Context context, String key) {
		return getFloatWithDefault(context, key, -1);
	}
	public static float getFloatWithDefault(Context context, String key, float defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}
	
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return getBooleanWithDefault(context, key, false);
	}
	public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	/**
	 * Removing a key that is absent still commits, and the result reports the commit, not whether
	 * the key existed.
	 */
	public static boolean removeKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		return editor.commit();
	}
}
