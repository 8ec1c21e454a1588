/*
 * Passes raw axis values through unscaled, each under its own axis code. Only axes registered with
 * addAxisAndAxisValue are read from a MotionEvent, and each is sent through the single-value
 * onMove when it moves by more than FLOAT_PRECISION from its stored value.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation
{
	SparseArray<Float> axisArray = new SparseArray<Float>();
	@Override
	public void setOriginalRangeForAxis(int axis, float max, float min) {
		//nothing
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, MojingInputManagerBaseClass inputManager, String deviceName) {
		for(int i=0;i<axisArray.size();i++)
		{
			int key = axisArray.keyAt(i);
			float val = axisArray.valueAt(i);
			float newValue = event.getAxisValue(key);
			// The registered value is the first baseline, and each report replaces it with the new
			// value.
			if(Math.abs(val - newValue)>FLOAT_PRECISION )
			{
				inputManager.onMove(deviceName, key, newValue);
				axisArray.setValueAt(i, newValue);
			}	
		}
		return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue, float yvalue, float zvalue,
			MojingInputManagerBaseClass inputManager, String deviceName)
	{
		inputManager.onMove(deviceName, axisCode, zvalue);
		return true;
	}

	/**
	 * Claims every axis code, and both dispatch methods return true even when nothing was sent.
	 */
	@Override
	public boolean isUsedAxis(int axisCode) {
		return true;
	}
	
	public void addAxisAndAxisValue(int axisCode,float value)
	{
		axisArray.put(axisCode,value);
	}
}
