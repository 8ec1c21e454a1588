/*
 * Tracks one key's up or down state for a named device and turns state reports into manager calls.
 * A change of state fires key up or key down, and a repeated down report after the long-press time
 * fires a long press.
 */
package com.cyveto.mojing.input.base;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class MojingKeyStatus {
	static public final int KEY_UP = 0;
	static public final int KEY_DOWN = 1;

	public int mKeyCode = 0;
	public int mStatus = KEY_UP;
	public long mDownTime = 0;
	public boolean mIsRepeat = false;
	
	String mName = null;
	protected MojingInputConfig.InputDeviceConfig mConfig = null;
	protected MojingInputManagerBaseClass mManager = null;

	public MojingKeyStatus(int iKeyCode, String name, MojingInputConfig.InputDeviceConfig pConfig) {
		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
		mConfig = pConfig;
		mKeyCode = iKeyCode;
		mName = name;
	}

	/**
	 * With the default 3000 ms: a down report at time t fires onKeyDown. Another down report at
	 * t+3001 fires onKeyLongPress, and so does every later down report until an up report fires
	 * onKeyUp. Repeated up reports do nothing.
	 */
	public void SetKeyStatus(int iStatus) {
		
		if (iStatus != mStatus) {
			if (iStatus == KEY_UP) {
				mManager.onKeyUp(mName , mKeyCode);
			}
			else {
				mManager.onKeyDown(mName , mKeyCode);
				mDownTime = System.currentTimeMillis();
			}
			mStatus = iStatus;
		} else {
			if (mStatus == KEY_DOWN) {
				if ((System.currentTimeMillis() - mDownTime) > mConfig.inputUsage.getLongPressTime()) {
					mManager.onKeyLongPress(mName , mKeyCode);
				}
			}
		}
	}
}
