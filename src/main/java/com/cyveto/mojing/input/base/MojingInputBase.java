/*
 * Base class for an input device. Init stores the device's names and the current manager. Connect
 * loads the matching config and key map under the object lock, then calls the subclass's _Connect,
 * and Disconnect calls _Disconnect. The result of each call sets mState, which isConnected reads.
 * Subclasses dispatch key and motion events using mKeyMap, mInputDeviceConfig and
 * mAxisTranslationList, which getConfig fills.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;

import java.util.ArrayList;

public abstract class MojingInputBase {
	public String mUniqueName;
	public static final int STATE_UNCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_ERROR = 2;
	public int mState = STATE_UNCONNECTED;
	
	// 0 Hid
	// 1 Hid and first used
	// 2 Private
	public static final int TYPE_HID = 0;
	public static final int TYPE_HID_FIRST = 1;
	public static final int TYPE_PRIVATE = 2;
	public int mDeviceType = TYPE_HID;
	public int getType(){ return mType; }
	/**
	 * getConfig tests mType, which is set here, rather than mDeviceType when it decides whether to
	 * fall back to the wildcard config.
	 */
	public void setType(int nType ){  mType = nType;  }

	public String mDeviceName = null;
	public String mConnection = null;
	protected int mType = TYPE_HID;
	protected String [] mDeviceNameArray ;
	
	protected abstract boolean _Connect();
	protected abstract boolean _Disconnect();
	
	protected MojingInputManagerBaseClass mManager = null;
	
	public static int MOJING_PROTOCOL_NOW = 0;

	public void Init(String _DeviceName, String _UniqueName,
			String _Connection, Object device) {
		mUniqueName = _UniqueName;
		mDeviceName = _DeviceName;
		mConnection = _Connection;
		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
	}

	/**
	 * getConfig runs before _Connect so the subclass sees the current config. A failed connect
	 * sets the state to unconnected, not to error.
	 */
	public boolean Connect() {
		synchronized (this) {
			getConfig();
			if (_Connect()) {
				mState = STATE_CONNECTED;
				return true;
			} else {
				mState = STATE_UNCONNECTED;
				return false;
			}
		}
	}

	/**
	 * A failed disconnect leaves STATE_ERROR, so isConnected returns false whether or not the
	 * disconnect succeeds.
	 */
	public boolean Disconnect() {
		synchronized (this) {
			if (_Disconnect()) {
				mState = STATE_UNCONNECTED;
				return true;
			} else {
				mState = STATE_ERROR;
				return false;
			}
		}
	}

	public boolean isConnected() {
		return mState == STATE_CONNECTED;
	}
	
	public boolean IsSupported(String DeviceName) {
		for(String name : mDeviceNameArray){
			if(name.equals(DeviceName))
				return true;
		}
		return false;
	}

	/**
	 * Looks up the config by exact device name and connection, and only TYPE_HID devices fall back
	 * to the "*" entry. The axis list is replaced only when a config is found; otherwise the
	 * previous list stays.
	 */
	protected void getConfig() {
		MojingInputConfig config = MojingInputConfig.getMojingInputConfig();
		mInputDeviceConfig = config.getConfig(mDeviceName, mConnection);
		mKeyMap = config.getKeyMap(mDeviceName);
		if( mInputDeviceConfig == null && mType == TYPE_HID )
			mInputDeviceConfig = config.getConfig("*",mConnection);
		
		if(mInputDeviceConfig != null){
			mAxisTranslationList = mInputDeviceConfig.getAxisTranslaotionList();
		}
	}	
	
	protected abstract void _initAxes();
	
	public abstract boolean dispatchKeyEvent(KeyEvent event);
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);
	/**
	 * Returns false by default; subclasses that report raw coordinates override it.
	 */
	public boolean dispatchGenericMotionEvent(int deviceId, float x, float y, float z) {
		return false;
	}
	
	public MojingInputConfig.InputDeviceConfig mInputDeviceConfig = null;
	protected SparseIntArray mKeyMap = null;
	
	protected ArrayList<AxisTranslation> mAxisTranslationList = null;
}
