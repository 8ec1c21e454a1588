// Stand-in for the GATT client of Motorola's Bluetooth Low Energy add-on SDK, which can't be had
// here. This machine has no Motorola LE stack, so no device offers a GATT service: the service
// list is empty and nothing can be connected, read or written.
package com.motorola.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothGatt {

	public BluetoothGatt(Context context) {
	}

	public String[] getGattPrimaryServices(BluetoothDevice device) {
		return new String[0];
	}

	public boolean connectGatt(BluetoothDevice device, String service, IBluetoothGattCallback callback) {
		return false;
	}

	public boolean disconnectGatt(BluetoothDevice device, String service) {
		return false;
	}

	public boolean readGattCharacteristics(BluetoothDevice device, String service) {
		return false;
	}

	public boolean writeGattConfigurationDesc(BluetoothDevice device, String service, String handle, byte[] value,
			int length) {
		return false;
	}

	public boolean writeGattCharacteristicValue(BluetoothDevice device, String service, String handle, byte[] value,
			int length) {
		return false;
	}
}
