/*
 * Picks which Bluetooth LE stack the phone offers by probing for vendor add-on classes, and caches
 * that choice in a static field. createInstance uses it to build a GATT connector from a "btspp:"
 * URI. The URI is turned into a colon-separated address and looked up as a BluetoothDevice. The
 * matching connector class is then loaded by name and built reflectively with (device, uri,
 * connectionURI). Every failure path returns null, including a standard Android or HTC device
 * type.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class LowEnergyConnectorFactory {
	enum DeviceType { UNKNOWN, MOTOROLA_ICS, MOTOROLA_GB, SAMSUNG, HTC, STANDARD_ANDROID };
	static final String TAG = "BLE";

	private static DeviceType mDeviceType = DeviceType.UNKNOWN;

	/**
	 * After the first detection the stored type is returned directly; only UNKNOWN triggers
	 * probing again.
	 */
	static final DeviceType getDeviceType() {
		if (mDeviceType != DeviceType.UNKNOWN) return mDeviceType;

		// The do/while(false) lets a failed probe break out of the first vendor block and fall
		// through to the second vendor probe.
		do {
			{
				try {
					Class.forName("com.motorola.bluetoothle.BluetoothGatt");
				} catch (ClassNotFoundException e) {
					break;// Not a motorola
				}

				try {
					Class<?> cls = Class.forName("android.bluetooth.BluetoothGattService");
					try {
						cls.getDeclaredMethod("discoverCharacteristics", (Class[])null);
						cls.getDeclaredMethod("getCharacteristics", (Class[])null);
						// The first variant needs both methods and API 14 or later; otherwise
						// detection moves on to the older variant below.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							Log.i(TAG,"FOUND MOTOROLA ICS ADD-ON SDK");
							mDeviceType = DeviceType.MOTOROLA_ICS;
							return mDeviceType;
						}
					} catch (NoSuchMethodException e) {}
				} catch (ClassNotFoundException e) {}

				try {
					Class.forName("android.server.BluetoothGattService");
					Class.forName("com.motorola.bluetoothle.IBluetoothGattCallback");
					// This variant is accepted only on exactly API 10.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
						Log.i(TAG,"FOUND MOTOROLA GB ADD-ON SDK");
						mDeviceType = DeviceType.MOTOROLA_GB;
						return mDeviceType;
					}
				} catch (ClassNotFoundException e) {}
			}
		} while (false);

		// Reached whenever the first vendor checks do not return, so detection ends as SAMSUNG or
		// STANDARD_ANDROID; HTC is never assigned here.
		try { // Samsung
			Class.forName("com.samsung.bluetoothle.BluetoothLEClientProfile");
			Log.i(TAG,"FOUND SAMSUNG BLUETOOTH LE");
			mDeviceType = DeviceType.SAMSUNG;
		} catch (ClassNotFoundException e) {
			Log.i(TAG,"Not found low energy module.");
			mDeviceType = DeviceType.STANDARD_ANDROID;
		}

		return mDeviceType;
	}

	private static final String URI_PREFIX = "btspp:";

	public static IStreamConnector createInstance(String uri, String connectionURI) {
		IStreamConnector result = null;
		if ( uri == null || !uri.substring(0, URI_PREFIX.length()).equalsIgnoreCase(URI_PREFIX)) return result;

		BluetoothAdapter bluetoothAdapter = AndroidDeviceFactory.getBluetoothAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return result;

		String address = null;
		try {
			// The 12 hex digits of the device address follow the prefix and "//"
			String addressStr = uri.substring(URI_PREFIX.length()+2, URI_PREFIX.length()+2+12);
			StringBuffer sbAddress = new StringBuffer();
			for (int i=0; i<6; i++) {
				sbAddress.append(addressStr.substring(i*2,i*2+2));
				if (i < 5) sbAddress.append(":");
			}
			address = sbAddress.toString().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (address == null) return result;

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) return result;

		try {
			Class<?> gattConnectorClass = null;
			// STANDARD_ANDROID, HTC and any other value leave the class null, so no connector is
			// created.
			switch (getDeviceType()) {
			default:
			case STANDARD_ANDROID: // None lowEnergy
				break;
			case MOTOROLA_ICS:
				gattConnectorClass = Class.forName("com.ixrilia.zc.MotorolaIcsGattConnector");
				break;
			case MOTOROLA_GB:
				gattConnectorClass = Class.forName("com.ixrilia.zc.MotorolaRazrGattConnector");
				break;
			case SAMSUNG:
				gattConnectorClass = Class.forName("com.ixrilia.zc.SamsungGattConnector");
				break;
			case HTC: break;
			}
			if (gattConnectorClass != null) {
				// Each connector class must declare a (BluetoothDevice, String, String)
				// constructor.
				Constructor<?> constructor = (Constructor<?>) gattConnectorClass.getDeclaredConstructor(BluetoothDevice.class, String.class, String.class);
				// Because the result is an EventAdapter, Controller.connect takes its adapter
				// branch instead of starting a protocol reader.
				EventAdapter adapter = (EventAdapter) constructor.newInstance(device, uri, connectionURI);
				Log.i(TAG, "Created:" + adapter);
				result = adapter;
			}
		} catch (InvocationTargetException e) {
		} catch (Exception e) {
		}

		return result;// no interface found
	}
}
