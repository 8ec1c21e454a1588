package com.cyveto.mojing.input.base;

/**
 * One entry of an input map's AxisSetList: a stick (X, Y and optionally Z source axes) sent either
 * as axis values or, when mIsJoystickToGamepad is 1 (4 keys) or 2 (8 keys), as D-pad keys.
 */
public class AxisSet {
	/**
	 * 0 sends the stick as axes; 1 and 2 turn it into 4 or 8 D-pad keys, using the mDPAD_ codes
	 * below.
	 */
	public int mIsJoystickToGamepad;
	public int mDesCode;
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;
	public int mRangeMax;
	public int mRangeMin;

	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_LEFT_UP;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_RIGHT_DOWN;

	public int mIS_USE_DPAD_CENTER;
	public int mDPAD_CENTER_DesCode;
}
