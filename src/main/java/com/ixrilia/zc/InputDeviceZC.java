/*
 * Wraps android.view.InputDevice and its nested MotionRange through reflection, so the code runs
 * even on API levels where those classes or members are absent. The source constants are read
 * once, when the class is initialised. Callers list ids with getDeviceIds, wrap one with
 * getDevice(id), and then query the wrapper. Each accessor looks up its method by name and invokes
 * it on the wrapped object. Any failure prints a stack trace and returns a default (0, null or an
 * empty list), so callers must treat those defaults as "unknown".
 */
package com.ixrilia.zc;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

final class InputDeviceZC {
	private static final boolean DEBUG_REFLECTION = false;
	private static final String TAG_REFLECTION = "DEBUG";
	/**
	 * Static fields initialise in textual order, so this must stay above the constants:
	 * InputDevice_get reads it, and if it were still null every constant would fall back to 0.
	 */
	private static final Class<?> mInputDeviceClass = LoadOrignClass("android.view.InputDevice");

	static final int SOURCE_CLASS_MASK = InputDevice_get("SOURCE_CLASS_MASK");
	static final int SOURCE_KEYBOARD = InputDevice_get("SOURCE_KEYBOARD");
	static final int SOURCE_TOUCHSCREEN = InputDevice_get("SOURCE_TOUCHSCREEN");
	static final int KEYBOARD_TYPE_ALPHABETIC = InputDevice_get("KEYBOARD_TYPE_ALPHABETIC");

	static final int SOURCE_GAMEPAD = InputDevice_get("SOURCE_GAMEPAD");
	static final int SOURCE_JOYSTICK = InputDevice_get("SOURCE_JOYSTICK");

	private Object mInputDevice = null;

	private static int InputDevice_get(String fieldName) {
		// Below API 9 every constant is 0, so a mask test such as (sources & SOURCE_GAMEPAD) != 0
		// is then always false.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return 0;

		int result = 0;
		try {
			java.lang.reflect.Field field = InputDeviceZC.mInputDeviceClass.getField(fieldName);
			// The null receiver works because these are static fields.
			result = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private InputDeviceZC(Object inputDevice) {
		mInputDevice = inputDevice;
	}

	/**
	 * @return A list of input device ids
	 */
	static int[] getDeviceIds() {
		// Returns an empty array rather than null, so callers can loop over the result without a
		// check.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return new int[0];

		int[] result = new int[0];
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getDeviceIds");
			result = (int[])method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param id The id of the device to get
	 * @return InputDeviceZC object just like the InputDevice of the matching id
	 */
	static InputDeviceZC getDevice(int id) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return null;

		InputDeviceZC result = null;
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getDevice", int.class);
			// The id is boxed because Method.invoke takes Object arguments.
			Object inputDevice = method.invoke(null, new Integer(id));
			// A null from the platform means no device has that id, and the method then returns
			// null.
			if (inputDevice != null) result = new InputDeviceZC(inputDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**@return A bitmask describing the kinds of events that a device may generate.*/
	int getSources() {
		int result = 0;
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getSources");
			// The boxed Integer is unboxed here; if the invoke or the cast fails, the catch leaves
			// the result at 0.
			result = (Integer)method.invoke(this.mInputDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** @return The id of the device or 0 if none */
	int getId() {
		int result = 0;
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getId");
			result = (Integer)method.invoke(this.mInputDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**@return The name of the device*/
	String getName() {
		String result = null;
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getName");
			result = (String)method.invoke(this.mInputDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**@return The kind of keyboard attached to the device*/
	public int getKeyboardType() {
		int result = 0;
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getKeyboardType");
			result = (Integer)method.invoke(this.mInputDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	List<MotionRangeZC> getMotionRanges() {
		// getMotionRanges needs API 12, so earlier versions get an empty list instead of a failed
		// lookup.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) return new ArrayList<MotionRangeZC>();
		List<MotionRangeZC> result = new ArrayList<MotionRangeZC>();
		try {
			java.lang.reflect.Method method = InputDeviceZC.mInputDeviceClass.getMethod("getMotionRanges");
			// Each raw MotionRange is wrapped so that its getters also go through reflection.
			List<Object> resultString = (List<Object>)method.invoke(this.mInputDevice);
			for (Object object : resultString) {
				result.add(new MotionRangeZC(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	final static class MotionRangeZC {
		/**
		 * Loaded when MotionRangeZC is first initialised; if the lookup fails this stays null, and
		 * every getter then falls into its catch and returns 0.
		 */
		private static final Class<?> mMothionRangeClass = InputDeviceZC.LoadOrignClass("android.view.InputDevice$MotionRange");
		private Object mMotionRange;

		private MotionRangeZC(Object motionRange) {
			mMotionRange = motionRange;
		}

		public int getAxis() {
			int result = 0;
			try {
				java.lang.reflect.Method method = mMothionRangeClass.getMethod("getAxis");
				result = (Integer)method.invoke(this.mMotionRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public float getFlat() {
			float result = 0;
			try {
				java.lang.reflect.Method method = mMothionRangeClass.getMethod("getFlat");
				result = (Float)method.invoke(this.mMotionRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public float getMax() {
			float result = 0;
			try {
				java.lang.reflect.Method method = mMothionRangeClass.getMethod("getMax");
				result = (Float)method.invoke(this.mMotionRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public float getMin() {
			float result = 0;
			try {
				java.lang.reflect.Method method = mMothionRangeClass.getMethod("getMin");
				result = (Float)method.invoke(this.mMotionRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * @param classname The name of the class to get its refrence
	 * @return The loaded orignal class
	 */
	private static Class<?> LoadOrignClass(String classname) {
		Class<?> result = null;
		try {
			// Returns null when the class is missing rather than throwing, so class initialisation
			// never fails on older platforms.
			result = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
