/*
 * Static device helpers: screen size in pixels from the default display's metrics, a single debug
 * log line of Build fields, and brand checks that test Build.BRAND by substring.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DeviceUtil {
	
	public static final int getScreenWidth(Context context){  
        // A new DisplayMetrics is filled from the window service's default display on each call.
        DisplayMetrics dm = new DisplayMetrics();  
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);  
        return dm.widthPixels;
    }  
    public static final int getScreenHeight(Context context){  
        DisplayMetrics dm = new DisplayMetrics();  
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);  
        return dm.heightPixels;
    }
	
	public static void logDeviceInfo() {
		final String TAG="DeviceUtil";
		// All fields are joined into one string, so the log call writes a single line under the
		// DeviceUtil tag.
		String infoString ="Product: " + Build.PRODUCT;

		infoString += ", CPU_ABI: " + Build.CPU_ABI;
		infoString += ", TAGS: " + Build.TAGS;
		infoString += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		infoString += ", MODEL: " + Build.MODEL;
		infoString += ", SDK: " + Build.VERSION.SDK;
		infoString += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
		infoString += ", DEVICE: " + Build.DEVICE;
		infoString += ", DISPLAY: " + Build.DISPLAY;
		infoString += ", BRAND: " + Build.BRAND;
		infoString += ", BOARD: " + Build.BOARD;
		infoString += ", FINGERPRINT: " + Build.FINGERPRINT;
		infoString += ", ID: " + Build.ID;
		infoString += ", MANUFACTURER: " + Build.MANUFACTURER ;
		infoString += ", USER: " + Build.USER;
		Log.d(TAG, infoString);

	}
	
	public static boolean isInFocus(){
		// The match is case-sensitive, so only the exact casing "InFocus" inside the brand string
		// counts.
		if (Build.BRAND.contains("InFocus")){
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isMeizu(){
		if (Build.BRAND.contains("Meizu")){
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMotorola(){
		if (Build.BRAND.contains("motorola")){
			return true;
		} else {
			return false;
		}
	}

	public static boolean isIreadygo(){
		// The brand is lowercased first, so any casing of "ireadygo" matches, unlike the other
		// brand checks.
		if (Build.BRAND.toLowerCase().contains("ireadygo")){
			return true;
		} else {
			return false;
		}
	}

	
}
