package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

/**
 * Sends three source axes together as one move event on mDesCode.
 */
public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;

	/**
	 * These arrays start at 0, and an unset axis (code below 0) stays 0 and is never compared.
	 */
	private final float[] mAxisOldValues = new float[3];
	private final float[] mAxisOrginalValues = new float[3];
	
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	
	public float mZOriginalRangeMin;
	public float mZOriginalRangeMax;
	
	@Override
	public void setOriginalRangeForAxis(int axis, float max, float min) {
		if(mAxisXSrcCode == axis )
		{
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
		}
		else if(mAxisYSrcCode == axis)
		{
			mYOriginalRangeMin = min;
			mYOriginalRangeMax = max;
		}
		else if(mAxisZSrcCode == axis)
		{
			mZOriginalRangeMax = max;
			mZOriginalRangeMin = min;
		}
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean retValue = false;
		if (mAxisXSrcCode >= 0)
			mAxisOrginalValues[0] = event.getAxisValue(mAxisXSrcCode);

		if (mAxisYSrcCode >= 0)
			mAxisOrginalValues[1] = event.getAxisValue(mAxisYSrcCode);

		if (mAxisZSrcCode >= 0)
			mAxisOrginalValues[2] = event.getAxisValue(mAxisZSrcCode);
		
		if (Math.abs(mAxisOrginalValues[0] - mAxisOldValues[0]) > FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[1] - mAxisOldValues[1]) > FLOAT_PRECISION 
				|| Math.abs(mAxisOrginalValues[2] - mAxisOldValues[2]) > FLOAT_PRECISION) {
			mAxisOldValues[0] = mAxisOrginalValues[0];
			mAxisOldValues[1] = mAxisOrginalValues[1];
			mAxisOldValues[2] = mAxisOrginalValues[2];
			// All three values use the X range in getDesRange; the Y and Z ranges set here are not
			// used in the scaling.
			inputManager.onMove(deviceName, mDesCode, getDesRange(mAxisOrginalValues[0]),getDesRange(mAxisOrginalValues[1]), getDesRange(mAxisOrginalValues[2]));
			retValue = true;
		}
			
		return retValue;
	}
	

	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue,
			float yvalue, float zvalue,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean ret = false;
		// Sends the values without any change check, so every call with a matching axis is
		// forwarded.
		if(axisCode == mAxisXSrcCode || axisCode == mAxisYSrcCode || axisCode == mAxisZSrcCode)
		{
			inputManager.onMove(deviceName, mDesCode, getDesRange(xvalue), getDesRange(yvalue), getDesRange(zvalue));
			ret = true;
		}
		return ret;
	}

	
	@Override
	public boolean isUsedAxis(int axisCode) {
		return (axisCode == mAxisXSrcCode) || (axisCode == mAxisYSrcCode) || (axisCode == mAxisZSrcCode);
	}
}
