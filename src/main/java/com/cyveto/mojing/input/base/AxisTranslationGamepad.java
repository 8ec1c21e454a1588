/*
 * Turns a two-axis stick into D-pad key events. The (x, y) position is classed as centre or as one
 * of four or eight directions, and checkAndInitKeyState compares that key with the previous one to
 * send key up, key down, repeat and long-press calls to the input manager. Key and time state
 * persists between events, so one instance serves one stick. The key name given to the manager is
 * deviceName + "/" + mDesCode.
 */
package com.cyveto.mojing.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public float mOriginalCenterRange;
	public int mDPAD_CENTER_DesCode;
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_LEFT_UP;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;
	public int mDPAD_KEYTYPE;
	public int mIS_USE_DPAD_CENTER;

	public void setOriginalRangeForAxis(int axisCode, float max, float min) {
		if(mAxisXSrcCode == axisCode)
		{
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
			// The centre dead zone is a quarter of the X span and is applied to both axes: for
			// -1..1 it is 0.5, so |x| < 0.5 and |y| < 0.5 count as centre.
			mOriginalCenterRange = (mXOriginalRangeMax - mXOriginalRangeMin)*0.25f;
		}
		else if(mAxisYSrcCode == axisCode)
		{
			mYOriginalRangeMax = max;
			mYOriginalRangeMin = min;
		}
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean retValue = false;
		if (mAxisXSrcCode >= 0 || mAxisYSrcCode>=0) {
			float xvalue = event.getAxisValue(mAxisXSrcCode); 
			float yvalue = event.getAxisValue(mAxisYSrcCode);
			// Passing mAxisXSrcCode as the axis code lets the event pass the source check in the
			// overload below.
			retValue = dispatchGenericMotionEvent(mAxisXSrcCode,xvalue,yvalue, 0,
					inputManager, deviceName);
		}
		return retValue;
	}	
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	
	public long mlongPressTime = -1;
	
	public long mRepeatInterval = -1;
	public boolean mIsRepeat = false;
	
	int mKeyDownNow = -1;
	int mKeyDownLast = -1;
	long mDownTimeLast = -1;
	long mEventTimeLast =-1;
	
	public boolean dispatchGenericMotionEvent(int axisCode, float xvalue, float yvalue, float zvalue,
			MojingInputManagerBaseClass inputManager, String deviceName) {
		boolean ret = false;

		//check the src code
		if(axisCode == mAxisXSrcCode||axisCode == mAxisYSrcCode)
		{
			Log.d("x and y","x="+xvalue+" y="+yvalue+"oldx = "+mxOldValuef+"old y = "+myOldValuef);
			// Classification runs only when x or y has changed by more than FLOAT_PRECISION, so a
			// stick that has not moved produces no repeat or long-press events.
			if(Math.abs(xvalue - mxOldValuef)>FLOAT_PRECISION || Math.abs(yvalue - myOldValuef)>FLOAT_PRECISION )
			{
				mxOldValuef = xvalue;
				myOldValuef = yvalue;
				if(xvalue>-mOriginalCenterRange 
						&& xvalue<mOriginalCenterRange
						&& yvalue>-mOriginalCenterRange 
						&& yvalue<mOriginalCenterRange)
				{
					mKeyDownNow = mDPAD_CENTER_DesCode;
				}
				else
				{
					if(mDPAD_KEYTYPE == DPAD_KEYTYPE_8_KEY)
					{
						// |y/x| is compared against the tangents of 22.5 and 67.5 degrees, which
						// gives eight 45-degree sectors. For x = 0.8 and y = 0.6 the ratio is
						// 0.75, which falls in a diagonal sector, and positive x and y give
						// RIGHT_DOWN.
						float temp = Math.abs(yvalue/xvalue);
						if(temp<0.41421357f)
						{
							if( (xvalue-0) > FLOAT_PRECISION )
							{
								mKeyDownNow = mDPAD_RIGHT;
							}
							else
							{
								mKeyDownNow = mDPAD_LEFT;
							}
						}
						else if(temp<2.4142137f)
						{
							if( (xvalue-0)> FLOAT_PRECISION )
							{
								if( (yvalue-0)> FLOAT_PRECISION )
								{
									mKeyDownNow = mDPAD_RIGHT_DOWN;
								}
								else
								{
									mKeyDownNow = mDPAD_RIGHT_UP;
								}
							}
							else
							{
								if( (yvalue-0)> FLOAT_PRECISION )
								{
									mKeyDownNow = mDPAD_LEFT_DOWN;
								}
								else
								{
									mKeyDownNow = mDPAD_LEFT_UP;
								}
							}
						}
						else 
						{
							if( (yvalue-0)> FLOAT_PRECISION )
							{
								mKeyDownNow = mDPAD_DOWN;
							}
							else
							{
								mKeyDownNow = mDPAD_UP;
							}
						}
					}
					else//4 key
					{
						float temp = Math.abs(yvalue/xvalue);
						// In 4-key mode the split is at |y| = |x|, with ties going to UP or DOWN;
						// positive y maps to DOWN.
						if(temp>=1.0f)
						{
							if( (yvalue-0)> FLOAT_PRECISION )
							{
								mKeyDownNow = mDPAD_DOWN;
							}
							else
							{
								mKeyDownNow = mDPAD_UP;
							}
						}
						else 
						{
							if( (xvalue-0) > FLOAT_PRECISION )
							{
								mKeyDownNow = mDPAD_RIGHT;
							}
							else
							{
								mKeyDownNow = mDPAD_LEFT;
							}
						}

					}
				}
				long newKeyEventTime = System.currentTimeMillis();
				checkAndInitKeyState(newKeyEventTime,inputManager,deviceName);
				ret = true;
			}	
		}
		return ret;
	}

	boolean checkAndInitKeyState(long downTime,MojingInputManagerBaseClass inputManager,String deviceName)
	{
		boolean bHandled = false;
		String temp = (deviceName+"/"+mDesCode);
		// When the key is the same as last time, a long press or a repeat may fire, but no new
		// key-down edge is sent.
		if(mKeyDownNow == mKeyDownLast)
		{
			if(mIS_USE_DPAD_CENTER == 1 || mKeyDownNow != mDPAD_CENTER_DesCode)
			{
				//check longpress
				if( (downTime- mDownTimeLast) > mlongPressTime )
				{
					inputManager.onKeyLongPress(temp, mKeyDownLast);
					mDownTimeLast = downTime;
					mEventTimeLast = mDownTimeLast;
					bHandled = true;
				}
				else if(mIsRepeat)
				{
					long newKeyEventTime = System.currentTimeMillis();
					// Repeats fire only while the long-press time has not passed, and no more
					// often than once per mRepeatInterval.
					if(newKeyEventTime - mEventTimeLast >= mRepeatInterval)
					{
						inputManager.onKeyDown(temp, mKeyDownLast);
						mEventTimeLast = newKeyEventTime;
						bHandled = true;
					}
				}
			}
			else
			{
				// When mIS_USE_DPAD_CENTER is not 1, the centre key counts as handled but nothing
				// is sent.
				bHandled = true;
			}
		}
		else // up
		{
			bHandled = false;
			// check key up
			if(mKeyDownLast !=-1 && (mIS_USE_DPAD_CENTER == 1 || mKeyDownLast != mDPAD_CENTER_DesCode) )
			{
				bHandled = true;
				Log.d("onKeyUp",deviceName+" "+mKeyDownLast);
				inputManager.onKeyUp(temp, mKeyDownLast);
			}
			if(mIS_USE_DPAD_CENTER == 1  || mKeyDownNow != mDPAD_CENTER_DesCode ) 
			{
				bHandled = true;
				Log.d("onKeyDown",deviceName+" "+mKeyDownNow);
				inputManager.onKeyDown(temp, mKeyDownNow);
			}
			// record the data 
			mKeyDownLast = mKeyDownNow;
			mDownTimeLast = downTime;
			mEventTimeLast = downTime;
		}
		return bHandled;
	}
	
	protected float mxOldValuef = 0;
	protected float myOldValuef = 0;

	@Override
	public boolean isUsedAxis(int axisCode) {
		return mAxisXSrcCode==axisCode || mAxisYSrcCode == axisCode;
	}
}
