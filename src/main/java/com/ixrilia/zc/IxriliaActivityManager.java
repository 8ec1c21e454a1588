package com.ixrilia.zc;

import android.app.Activity;

/**
 * Holds the Ixrilia activity that is currently resumed, or null.
 */
public final class IxriliaActivityManager {

	/**
	 * volatile, so a value set on one thread is seen on others without locking.
	 */
	private static volatile Activity activity_;

	private IxriliaActivityManager() {
	}

	public static void setActivity(Activity activity) {
		activity_ = activity;
	}

	public static Activity getActivity() {
		return activity_;
	}
}
