package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

/**
 * Maps raw input axes to output codes and scales values from the original range to
 * mRangeMin..mRangeMax.
 */
public abstract class AxisTranslation {
	public static final int DPAD_KEYTYPE_4_KEY = 0x01;
	public static final int DPAD_KEYTYPE_8_KEY = 0x02;
	public static final int AXIS_UNKOWN = -1;
	public static final float FLOAT_PRECISION = 0.000001f; 
	public String mdeviceUniqueName;
	protected int mDesCode;
	
	public float mRangeMin;
	public float mRangeMax;
	public float mXOriginalRangeMin = -100;
	public float mXOriginalRangeMax = 100;
	
	/**
	 * Scales by the ratio of the two span widths with no offset, e.g. a target of 0..1 and the
	 * default -100..100 give 50 -> 0.25. Both X limits equal divides by zero.
	 */
	public float getDesRange(float orignalValue)
	{
		return getDesRange(orignalValue, mXOriginalRangeMin, mXOriginalRangeMax);
	}

	/** The same scaling from the given original range, for an axis with a range of its own. */
	protected float getDesRange(float orignalValue, float originalRangeMin, float originalRangeMax)
	{
		return (mRangeMax-mRangeMin)*orignalValue/
				(originalRangeMax-originalRangeMin);
	}
	
	abstract public void setOriginalRangeForAxis(int axis,float max,float min);
	
	abstract public boolean dispatchGenericMotionEvent(MotionEvent event,MojingInputManagerBaseClass inputManager,String deviceName);
	
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue, float yvalue, float zvalue,MojingInputManagerBaseClass inputManager,String deviceName)
	{
		// Not handled by default; translations that support this overload override it.
		return false;// not handled by default; translations that support this overload override it
	}
	
	abstract public boolean isUsedAxis(int axisCode);
}
