/*
 * Bridges input devices to the native side through MojingSDK. Connect(activity, mapName) reads
 * metadata, loads the named key map, configures every registered factory, then starts each factory
 * scanning and starts a Timer that calls Scan after 1.5 s and every 3 s after that. Key down and
 * up events and single-value axis events are logged and forwarded to MojingSDK; long presses and
 * three-value moves are accepted but not forwarded. mTimer is shared between the timer thread and
 * callers and is only touched under mTimerSync. Disconnect undoes this in order: the timer, then
 * factory scans, then every known device.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.util.Log;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactoryForUnreal;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MojingInputManagerForUnreal extends MojingInputManagerBaseClass {

	@Override
	public synchronized boolean setCallback(Activity activity) {
		return true;
	}

	@Override
	protected boolean Connect(Activity activity) {
		Connect();
		return true;
	}
	
	@Override
	public void AddProtocal(String protocol){
		// Only the Bluetooth protocol name adds a factory; any other string, null included, is
		// ignored because the literal is the receiver of equals.
		if("Protocol_Bluetooth".equals(protocol))
			AddDeviceFactory(MojingBluetoothFactoryForUnreal.getMojingBluetoothFactory());
	}

	@Override
	public void Connect(Activity activity, String mapName) {
		ParseMetaData(activity);
		// ParseMetaData sets isEnableInputManager, so it must run before this check; when the flag
		// is off, no map is loaded and nothing is scanned.
		if(isEnableInputManager){
			MojingInputConfig.getMojingInputConfig().LoadMap(mapName);
			
			// Each factory is configured after the key map is loaded and before any scan starts.
			for(MojingInputDeviceFactory factory : mFactoryList){ 
				factory.ConfigFactory();
			}
			Connect(activity);
		}
	}

	@Override
	protected synchronized void Scan() {
		// Runs on the Timer thread while holding both mTimerSync and this object's lock; every
		// factory scans before disconnected devices are checked.
		for(MojingInputDeviceFactory factory : mFactoryList){
			factory.Scan();
		}
		ScanDisconnetDevices();
	}

	@Override
	public void Connect() {
        for(MojingInputDeviceFactory factory : mFactoryList){ 
        	factory.StartScan(null);
        }

        synchronized(mTimerSync){
	        // Only one timer is ever created, so a second Connect while it runs only restarts the
	        // factory scans.
	        if(mTimer == null){
	        	mTimer = new Timer();
	            mTimer.schedule(new TimerTask() {
	    			@Override
	    			public void run() {
	    				// Because mTimer is checked again under the lock, a tick that was waiting
	    				// while Disconnect cancelled and nulled the timer does no scan.
	    				synchronized (mTimerSync) {
	    					if(mTimer != null)
	    						Scan();
						}
	    			}
	            }, 1500, 3000);
	        }
        }
	}
	

	@Override
	public boolean onKeyDown(String deviceName, int keyCode) {
		MojingSDK.LogTrace("device key " + keyCode + " up, name: " + deviceName);
		Log.d("MojingIputManager", "device key " + keyCode + " up, name: " + deviceName);
        MojingSDK.OnKeyEvent(deviceName, keyCode, true);
		return true;
	}

	@Override
	public boolean onKeyUp(String deviceName, int keyCode) {
		MojingSDK.LogTrace("device key " + keyCode + " up, name: " + deviceName);
		Log.d("MojingIputManager", "device key " + keyCode + " up, name: " + deviceName);
        MojingSDK.OnKeyEvent(deviceName, keyCode, false);
		return true;
	}

	/**
	 * Long presses, such as those from AxisTranslationGamepad, are marked handled here, but
	 * nothing reaches MojingSDK.
	 */
	@Override
	public boolean onKeyLongPress(String deviceName, int keyCode) {
		return true;
	}

	/**
	 * Three-value moves from AxisTranslationNormal are likewise accepted and dropped.
	 */
	@Override
	public boolean onMove(String deviceName, int axisCode, float xvalue, float yvalue, float zvalue) {
		return true;
	}

	@Override
	public boolean onMove(String deviceName, int axisCode, float value) {
		MojingSDK.LogTrace("device axis " + deviceName + " value: " + value);
        // Single-value moves, as from AxisTranslationAxisToAxis and AxisTranslationOriginal, are
        // the only axis data passed to MojingSDK.
        MojingSDK.OnAxisEvent(deviceName, axisCode, value);
		return true;
	}

	@Override
	protected void onConnected(String deviceName) {
		MojingSDK.LogTrace("device connected, name: " + deviceName);
		Log.d("MojingIputManager", "device connected, name: " + deviceName);
	}

	@Override
	protected void onDisConnected(String deviceName) {
		MojingSDK.LogTrace("device disconnected, name: " + deviceName);
		Log.d("MojingIputManager", "device disconnected, name: " + deviceName);
	}

	@Override
	public void onBluetoothAdapterStateChanged(int state){
	}


	@Override
	public void Disconnect()
	{
		
		MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect>>>>>>>>>>>");
		
		// The timer is stopped first, under the same lock its task takes, so Scan cannot run while
		// factories and devices are being torn down.
		synchronized(mTimerSync){
			try{
			// stop timer
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			}
			catch(Exception ee){
				MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect cancel timer error!");
			}	
		}	
		MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect after timer!");

		// stop factories first
		for (MojingInputDeviceFactory factory : mFactoryList)
		{
			// mActivity is still set at this point; it is cleared only at the end of this method.
			factory.StopScan(mActivity);
		}
		 
		MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect after stop factory!");

		try
		{
			// disconnect one entry at a time; onDisconnect changes the map
			while (!deviceListReadyToConnect.isEmpty())
			{
				// The loop ends only when the map is empty, so onDisconnect must remove the key it
				// is given.
				Iterator<Map.Entry<String, MojingInputBase>> iterator = deviceListReadyToConnect.entrySet().iterator();
				if (iterator.hasNext())
				{
					String key = iterator.next().getKey();
					onDisconnect(key);
				}

			}

			while (!deviceList.isEmpty())
			{
				Iterator<Map.Entry<String, MojingInputBase>> iterator = deviceList.entrySet().iterator();
				if (iterator.hasNext())
				{
					String name = iterator.next().getKey();
					MojingSDK.LogTrace("MojingInputManagerForUnreal:: before disconnect: " + name);
					onDisconnect(name);
					MojingSDK.LogTrace("MojingInputManagerForUnreal:: disconnect: " + name);
				}
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		
		// Clearing again leaves both maps empty even when an exception cut the loops short.
		deviceList.clear();
		deviceListReadyToConnect.clear();

		if( mActivity != null )
		{
			MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect activity: " + mActivity.getComponentName());
		}
		else
			MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect activity: " + "null");

		mActivity = null;
		mCallback = null;
		MojingSDK.LogTrace("MojingInputManagerForUnreal::Disconnect<<<<<<<<<<<<");
	}
}
