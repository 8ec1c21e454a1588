// Stand-in for the GATT callback interface of Motorola's Bluetooth Low Energy add-on SDK, which
// can't be had here: the two value callbacks a client implements through Stub.
package com.motorola.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

public interface IBluetoothGattCallback {

	void indicationGattCb(BluetoothDevice device, String service, String handle, String[] value) throws RemoteException;

	void notificationGattCb(BluetoothDevice device, String service, String handle, byte[] value) throws RemoteException;

	abstract class Stub implements IBluetoothGattCallback {
	}
}
