/*
 * Key and axis codes copied from the Android KeyEvent and MotionEvent constants. Each right-hand
 * side is itself a compile-time constant, so these fields are constants too and can serve as
 * switch case labels.
 */
package com.cyveto.mojing.input.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Key and axis codes the input maps use for destination codes. They carry the Android values, so
 * a device whose keys need no translation can map each code to itself.
 */
public class MojingKeyCode {
	/**
	 * System keys, as a map's destination for buttons outside the game pad set.
	 */
	public static final int KEYCODE_BACK = KeyEvent.KEYCODE_BACK;
	public static final int KEYCODE_MENU = KeyEvent.KEYCODE_MENU;
	public static final int KEYCODE_ENTER = KeyEvent.KEYCODE_ENTER;
	public static final int KEYCODE_VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP;
	public static final int KEYCODE_VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;

	/**
	 * D-pad keys: the keys a stick sends when it is mapped to directions instead of axis values.
	 */
	public static final int KEYCODE_DPAD_UP = KeyEvent.KEYCODE_DPAD_UP;
	public static final int KEYCODE_DPAD_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int KEYCODE_DPAD_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int KEYCODE_DPAD_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int KEYCODE_DPAD_CENTER = KeyEvent.KEYCODE_DPAD_CENTER;

	/**
	 * Standard game pad buttons.
	 */
	public static final int KEYCODE_BUTTON_A = KeyEvent.KEYCODE_BUTTON_A;
	public static final int KEYCODE_BUTTON_B = KeyEvent.KEYCODE_BUTTON_B;
	public static final int KEYCODE_BUTTON_X = KeyEvent.KEYCODE_BUTTON_X;
	public static final int KEYCODE_BUTTON_Y = KeyEvent.KEYCODE_BUTTON_Y;
	public static final int KEYCODE_BUTTON_L1 = KeyEvent.KEYCODE_BUTTON_L1;
	public static final int KEYCODE_BUTTON_R1 = KeyEvent.KEYCODE_BUTTON_R1;
	public static final int KEYCODE_BUTTON_L2 = KeyEvent.KEYCODE_BUTTON_L2;
	public static final int KEYCODE_BUTTON_R2 = KeyEvent.KEYCODE_BUTTON_R2;
	public static final int KEYCODE_BUTTON_THUMBL = KeyEvent.KEYCODE_BUTTON_THUMBL;
	public static final int KEYCODE_BUTTON_THUMBR = KeyEvent.KEYCODE_BUTTON_THUMBR;
	public static final int KEYCODE_BUTTON_START = KeyEvent.KEYCODE_BUTTON_START;
	public static final int KEYCODE_BUTTON_SELECT = KeyEvent.KEYCODE_BUTTON_SELECT;

	/**
	 * Axis identifiers, as read with MotionEvent.getAxisValue, are not key codes, and the two
	 * numbering ranges overlap. A code alone does not tell a key from an axis; the field holding
	 * it does.
	 */
	public static final int AXIS_X = MotionEvent.AXIS_X;
	public static final int AXIS_Y = MotionEvent.AXIS_Y;
	public static final int AXIS_Z = MotionEvent.AXIS_Z;
	public static final int AXIS_RZ = MotionEvent.AXIS_RZ;
	/**
	 * Many game pads report their D-pad as these two hat axes, each running from -1 to 1.
	 */
	public static final int AXIS_HAT_X = MotionEvent.AXIS_HAT_X;
	public static final int AXIS_HAT_Y = MotionEvent.AXIS_HAT_Y;
	/**
	 * Trigger axes run from 0, released, to 1, fully pressed.
	 */
	public static final int AXIS_LTRIGGER = MotionEvent.AXIS_LTRIGGER;
	public static final int AXIS_RTRIGGER = MotionEvent.AXIS_RTRIGGER;
}
