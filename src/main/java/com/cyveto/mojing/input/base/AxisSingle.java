package com.cyveto.mojing.input.base;

/**
 * One entry of an input map's AxisList: a single source axis sent on as a destination axis.
 */
public class AxisSingle {
	public String mName;
	/**
	 * An Android axis code, as in MojingKeyCode, that the source value is sent as.
	 */
	public int mDesCode;
	public int mSrcCode;
	public int mRangeMax;
	public int mRangeMin;
}
