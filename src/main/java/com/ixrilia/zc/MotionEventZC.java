package com.ixrilia.zc;

import android.os.Build;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/** A wrapper to use the new API methods in MotionEvent that only exist on Android 3.1 and higher on
 *  devices that run 3.0 or lower.
 */
class MotionEventZC {
	private static final boolean DEBUG_REFLECTION = false;
	private static final String TAG_REFLECTION = "DEBUG";
	
	/**
	 * Reads a public static int constant of MotionEvent by name. Below API 12, or if the field is
	 * missing or not readable, the result is 0, so callers cannot tell an absent constant from one
	 * whose value is 0.
	 */
	private static int MotionEvent_get(String field) {
		int result = 0;
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			try {
				result = MotionEvent.class.getField(field).getInt(null);  //static
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Calls MotionEvent.getAxisValue(int) by reflection so this class still loads on older
	 * platforms. Returns 0.0f below API 12 or when the call throws.
	 */
	static float getAxisValue(MotionEvent event, int axis) {
		float result = 0.0f;
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			try {
				Method method = MotionEvent.class.getMethod("getAxisValue",new Class<?>[] { int.class });  
				result = (Float)method.invoke(event,new Integer(axis));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Resolved once when the class initializes; on devices below API 12 every one of these is 0.
	 */
	final static int AXIS_X = MotionEvent_get("AXIS_X");  //API 12
	final static int AXIS_Y = MotionEvent_get("AXIS_Y");  //API 12
	final static int AXIS_Z = MotionEvent_get("AXIS_Z");  //API 12
	final static int AXIS_RZ = MotionEvent_get("AXIS_RZ");  //API 12
	final static int AXIS_HAT_X = MotionEvent_get("AXIS_HAT_X");  //API 12
	final static int AXIS_HAT_Y = MotionEvent_get("AXIS_HAT_Y");  //API 12
	final static int AXIS_LTRIGGER = MotionEvent_get("AXIS_LTRIGGER");  //API 12
	final static int AXIS_RTRIGGER = MotionEvent_get("AXIS_RTRIGGER");  //API 12
	
}
