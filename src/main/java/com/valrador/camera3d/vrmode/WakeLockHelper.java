package com.valrador.camera3d.vrmode;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {

	/**
	 * Wakes and turns on the screen; ON_AFTER_RELEASE keeps it lit for a while after the release
	 * below.
	 */
	public static void acquireScreenWakeLock(Context ctx) {

		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP | 
				PowerManager.ON_AFTER_RELEASE,
				"GyroImageView");
		
		// Acquiring wakes the screen; the lock itself is not held afterwards
		wakeLock.acquire();
		
		wakeLock.release();
	}

}
