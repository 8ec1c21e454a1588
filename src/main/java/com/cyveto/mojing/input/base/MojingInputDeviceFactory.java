/*
 * Base class for a connection-specific device scanner. ConfigFactory runs after the config is
 * loaded and mConnection is set, and maps each configured device name of that connection to a
 * class. GetDevice then creates a new instance of the class mapped to a name. Subclasses implement
 * the scan methods.
 */
package com.cyveto.mojing.input.base;

import android.app.Activity;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;

import java.util.HashMap;
import java.util.List;

public abstract class MojingInputDeviceFactory {
	
	private MojingInputManagerBaseClass mManager = null;
	
    /**
     * Maps a device name to its class; a name listed under two configs keeps the class from the
     * later config.
     */
    HashMap<String, Class<?>> deviceCreator = new HashMap<String, Class<?>>();
	protected String mConnection = "";

	public MojingInputDeviceFactory() {
		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
	}
	
	public boolean IsConnected(String name) {
		return mManager.IsConnected(name);
	}

	// 根据名称，动态获取设备.
	public MojingInputBase GetDevice(String name) {
		// Returns null for an unknown name or when instantiation fails. The new object has not had
		// Init called on it yet.
		Class<?> c = deviceCreator.get(name);
		if (c != null) {
			try {
				return (MojingInputBase)c.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// Maps every configured device name of this connection to its device class,
	// loaded as com.cyveto.mojing.input.<connection>.<ClassName>
	public void ConfigFactory() {
		List<MojingInputConfig.InputDeviceConfig> configs = MojingInputConfig.getMojingInputConfig()
				.getConfigList(mConnection);
		// Clears the map first so that each call rebuilds it from the current config list.
		deviceCreator.clear();
		for (MojingInputConfig.InputDeviceConfig config : configs) {
			try {
				ConfigDevice(Class.forName("com.cyveto.mojing.input." + mConnection + "." + config.mClassName), config);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void ConfigDevice(Class<?> c, MojingInputConfig.InputDeviceConfig config) {
		for (String name : config.deviceList) {
			deviceCreator.put(name, c);
		}
	}
	
	public abstract void Scan();

	public abstract void StartScan(Activity activityContext);
	public abstract void StopScan(Activity activityContext);
}
