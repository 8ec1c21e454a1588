/*
 * Typed read and write helpers over one private SharedPreferences file named by prefsName. Each
 * call fetches the preferences from the given Context. Writers apply one change through commit(),
 * which writes synchronously and returns whether it succeeded. Readers fall back to a fixed
 * default when the key is absent. LoginManager stores its token and userInfo strings here.
 */
package com.valrador.loginsdk.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	/**
	 * Public and mutable: reassigning it sends every later read and write to a different file, so
	 * values already stored are no longer seen.
	 */
	public static String prefsName = "com.valrador.camera3d";

	public static boolean putString(Context ctx, String key, String value) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		return edit.commit();
	}

	/**
	 * Returns null for an absent key, which LoginManager uses to tell whether a session is stored.
	 */
	public static String getString(Context ctx, String key) {
		return getString(ctx, key, null);
	}

	public static String getString4(Context ctx, String key) {
		return getString(ctx, key);
	}

	public static String getString(Context ctx, String key, String defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static boolean putInt(Context ctx, String key, int value) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	/**
	 * The -1 default can't be told apart from a stored -1; use the three-argument form with
	 * another default when -1 is a valid value.
	 */
	public static int getInt(Context ctx, String key) {
		return getInt(ctx, key, -1);
	}

	public static int getInt4(Context ctx, String key) {
		return getInt(ctx, key);
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds another type, e.g. a value
	 * written with putString.
	 */
	public static int getInt(Context ctx, String key, int defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	public static boolean putLong(Context ctx, String key, long value) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public static long getLong(Context ctx, String key) {
		// As with getInt, a stored -1 looks the same as an absent key.
		return getLong(ctx, key, -1L);
	}

	public static long getLong(Context ctx, String key, long defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}

	public static boolean putFloat(Context ctx, String key, float value) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat(key, value);
		return edit.commit();
	}

	public static float getFloat(Context ctx, String key) {
		return getFloat(ctx, key, -1.0F);
	}

	public static float getFloat(Context ctx, String key, float defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getFloat(key, defValue);
	}

	public static boolean putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public static boolean getBoolean(Context ctx, String key) {
		// An absent key reads as false, the same as a stored false.
		return getBoolean(ctx, key, false);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * Removing an absent key is not an error; the commit still runs and its result is returned.
	 */
	public static boolean remove(Context ctx, String key) {
		SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(key);
		return edit.commit();
	}
}
