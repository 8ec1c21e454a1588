package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;

/**
 * The platform's Bluetooth adapter, or null when the device has none.
 */
final class AndroidDeviceFactory {

	private AndroidDeviceFactory() {
	}

	static BluetoothAdapter getBluetoothAdapter() {
		// Null on hardware without Bluetooth, so callers check before use.
		return BluetoothAdapter.getDefaultAdapter();
	}
}
