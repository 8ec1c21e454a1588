package com.valrador.camera3d.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.s3dvr.sdk.Display3DVRCapability;

/**
 * The application. Its instance is published as soon as the base context is attached, because
 * CameraConstants reads it when that class loads.
 */
public class Cam3dApp extends Application {

	private static Cam3dApp instance;

	// a cloud upload or sync is running
	private boolean busy = false;

	private Boolean phone3d;

	public static Cam3dApp getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The instance is set before MultiDex.install and before onCreate, so anything loaded
		// early can already read it.
		instance = this;
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// the default configuration has a disk cache, read back by the cloud cache loader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * True only on a phone with the 3D display; the capability library is absent elsewhere.
	 */
	public boolean is3dPhone() {
		// The answer is cached after the first call, and false is cached too when the call throws,
		// so the check runs once per process.
		if (phone3d == null) {
			try {
				phone3d = Display3DVRCapability.getDisplay3DVRCapability().isSuport3D();
			} catch (Throwable e) {
				phone3d = false;
			}
		}
		return phone3d;
	}

	public int getShortSide() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The short side is the same in either orientation: 1080 for both 1080x1920 and 1920x1080.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public int getLongSide() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}
