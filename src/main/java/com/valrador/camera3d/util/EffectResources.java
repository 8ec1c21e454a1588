/*
 * Holds tables of drawable ids and video file names for effects, plus a cursor per instance
 * (currentIndex). nextEffectResources steps that cursor, and getEffectResources, getCurrentIndex
 * and getCurrentVideoName read it. Resolution mode 1 selects set 1 and any other mode selects set
 * 2. getEffectResourcesAt and the static selectEffectResources ignore the cursor and take an
 * explicit index.
 */
package com.valrador.camera3d.util;

import com.valrador.uo.vn.vrcamera.R;

public class EffectResources {
	public static final int DEFAULT_DURATION = 200;

	/**
	 * isEmptyResources compares by identity, so only this exact array counts as empty, not another
	 * array holding {0}.
	 */
	public static final int[] EMPTY_RES_IDS = { 0 };

	public static final int[] RES_SET1_A = { R.drawable.default_3d_image };

	public static final int[] RES_SET2_A = { R.drawable.default_3d_image };

	public static final int[] RES_SET3_A = { R.drawable.default_3d_image };

	public static final int[] RES_SET1_B = { R.drawable.default_3d_image };

	public static final int[] RES_SET2_B = { R.drawable.default_3d_image };

	public static final int[] RES_SET3_B = { R.drawable.default_3d_image };

	public static final int[] LOADING_RES = {R.drawable.loading_01};
	public static final int[][] RES_SETS_1 = { RES_SET1_A, RES_SET1_B };

	public static final int[][] RES_SETS_2 = { RES_SET2_A, RES_SET2_B };

	public static final int[][] RES_SETS_3 = { RES_SET3_A, RES_SET3_B };

	/**
	 * It stays within 0 to RES_SETS_1.length-1, that is 0 or 1.
	 */
	private int currentIndex = 0;

	/**
	 * getCurrentVideoName indexes this array with the cursor, so only the first two entries can be
	 * reached through it.
	 */
	public static final String[] VIDEO_NAMES = { "", "butterfly_land.mp4", "butterfly_land.mp4", "butterfly_land.mp4", "butterfly_land.mp4" };
	public static final String[][] VIDEO_3D_NAMES = { { "butterfly_3d_rgb.mp4", "butterfly_3d_alpha.mp4" }, { "leaf_3d_rgb.mp4", "leaf_3d_alpha.mp4" }, { "snow_3d_rgb.mp4", "snow_3d_alpha.mp4" } };
	public static final String[][] VIDEO_2D_NAMES = { { "butterfly_2d_rgb.mp4", "butterfly_2d_alpha.mp4" }, { "leaf_2d_rgb.mp4", "leaf_2d_alpha.mp4" }, { "snow_2d_rgb.mp4", "snow_2d_alpha.mp4" } };

	public int[] nextEffectResources(int resolutionMode) {
		// The cursor is incremented before the modulo, so starting from 0 the first call yields
		// index 1, the next 0, and the calls keep alternating.
		currentIndex = (++currentIndex) % (RES_SETS_1.length);
		int[] result = null;
		if (resolutionMode == 1) {
			result = RES_SETS_1[currentIndex];
		} else {
			result = RES_SETS_2[currentIndex];
		}

		DebugLog.logDebug("Effect", "index:" + currentIndex);
		return result;
	}

	public int[] getEffectResources(int resolutionMode) {
		if (resolutionMode == 1) {
			return RES_SETS_1[currentIndex];
		} else {
			return RES_SETS_2[currentIndex];
		}
	}

	/**
	 * The index is not checked; anything other than 0 or 1 throws ArrayIndexOutOfBoundsException
	 * on these two-entry sets.
	 */
	public int[] getEffectResourcesAt(int resolutionMode, int index) {
		if (resolutionMode == 1) {
			return RES_SETS_1[index];
		} else {
			return RES_SETS_2[index];
		}
	}
	
	public static int[] selectEffectResources(boolean isLoading, int index, boolean is3D) {
		// A loading request always gets set 3, whatever is3D says.
		if(isLoading) {
			return RES_SETS_3[index];
		} else {
			if (is3D) {
				return RES_SETS_1[index];
			} else {
				return RES_SETS_2[index];
			}
		}
		
	}

	public static boolean isEmptyResources(int[] resources) {
		return resources == EMPTY_RES_IDS;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public String getCurrentVideoName() {
		return VIDEO_NAMES[currentIndex];
	}
}
