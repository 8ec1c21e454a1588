/*
 * Maps up to three source axes onto one destination code and reports them together through the
 * three-value onMove. Each value is scaled by getDesRange from its own original range: X uses the
 * base fields, and Y and Z use the fields here. All of these default to -100..100 and are set per
 * axis by setOriginalRangeForAxis.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;

	private final float[] mAxisOldValues = new float[3];
	private final float[] mAxisOrginalValues = new float[3];
	
	public float mYOriginalRangeMin = -100;
	public float mYOriginalRangeMax = 100;
	
	public float mZOriginalRangeMin = -100;
	public float mZOriginalRangeMax = 100;
	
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
		// A negative source code skips reading that axis, so its slot keeps its last value, which
		// is 0 at first.
		if (mAxisXSrcCode >= 0)
			mAxisOrginalValues[0] = event.getAxisValue(mAxisXSrcCode);

		if (mAxisYSrcCode >= 0)
			mAxisOrginalValues[1] = event.getAxisValue(mAxisYSrcCode);

		if (mAxisZSrcCode >= 0)
			mAxisOrginalValues[2] = event.getAxisValue(mAxisZSrcCode);
		
		// All three values are sent when any one of them has moved by more than FLOAT_PRECISION,
		// and all three then become the new baseline.
		if (Math.abs(mAxisOrginalValues[0] - mAxisOldValues[0]) > FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[1] - mAxisOldValues[1]) > FLOAT_PRECISION 
				|| Math.abs(mAxisOrginalValues[2] - mAxisOldValues[2]) > FLOAT_PRECISION) {
			mAxisOldValues[0] = mAxisOrginalValues[0];
			mAxisOldValues[1] = mAxisOrginalValues[1];
			mAxisOldValues[2] = mAxisOrginalValues[2];
			// Each value is scaled from its own axis's original range.
			inputManager.onMove(deviceName, mDesCode, getDesRange(mAxisOrginalValues[0]),getDesRange(mAxisOrginalValues[1], mYOriginalRangeMin, mYOriginalRangeMax), getDesRange(mAxisOrginalValues[2], mZOriginalRangeMin, mZOriginalRangeMax));
			retValue = true;
		}
			
		return retValue;
	}
	

	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue,
			float yvalue, float zvalue,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean ret = false;
		// Here the values come straight from the caller, with no change check.
		if(axisCode == mAxisXSrcCode || axisCode == mAxisYSrcCode || axisCode == mAxisZSrcCode)
		{
			inputManager.onMove(deviceName, mDesCode, getDesRange(xvalue), getDesRange(yvalue, mYOriginalRangeMin, mYOriginalRangeMax), getDesRange(zvalue, mZOriginalRangeMin, mZOriginalRangeMax));
			ret = true;
		}
		return ret;
	}

	
	@Override
	public boolean isUsedAxis(int axisCode) {
		return (axisCode == mAxisXSrcCode) || (axisCode == mAxisYSrcCode) || (axisCode == mAxisZSrcCode);
	}
}
