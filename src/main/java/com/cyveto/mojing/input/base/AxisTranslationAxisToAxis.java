/*
 * Maps one source axis onto one destination axis, scaling each value from the original range with
 * getDesRange and reporting it through the single-value onMove.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationAxisToAxis extends AxisTranslation {
	public int mSrcCode;
	private float mAxisOldValue;
	private float mAxisOrginalValue = -1;

	@Override
	public void setOriginalRangeForAxis(int axis, float max, float min) {
		mXOriginalRangeMax = max;
		mXOriginalRangeMin = min;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean retValue = false;
		
		if (mSrcCode >= 0)
		{
			mAxisOrginalValue = event.getAxisValue(mSrcCode);

			// give up small changes
			if (Math.abs(mAxisOrginalValue - mAxisOldValue) > FLOAT_PRECISION)
			{
				// mAxisOldValue starts at 0, so an axis resting at 0 sends nothing until it moves.
				// Example: with range -1..1 and original range -100..100, 50 is sent as 2*50/200 =
				// 0.5.
				mAxisOldValue = mAxisOrginalValue;
				inputManager.onMove(deviceName, mDesCode,
						getDesRange(mAxisOrginalValue));
				retValue = true;
 			}
		}

		return retValue;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue,
			float yvalue, float zvalue, MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean ret = false;
		if(axisCode == mSrcCode)
		{
			// Only zvalue is used here, and it is sent without any change check.
			inputManager.onMove(deviceName, mDesCode, getDesRange(zvalue));
			ret = true;
		}
		return ret;
	}
	@Override
	public boolean isUsedAxis(int axisCode) {
		return mSrcCode == axisCode;
	}
}
