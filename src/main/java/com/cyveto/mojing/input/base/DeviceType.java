/*
 * Integer codes for the kinds of input device, from unknown (0) through four numbered types and a
 * special HID type to general Bluetooth devices (100).
 */
package com.cyveto.mojing.input.base;

public class DeviceType {
	public final static int DEVICE_TYPE_UNKNOW					= 0;
	public final static int DEVICE_TYPE_MOJING1 				= 1;
	public final static int DEVICE_TYPE_MOJING2 				= 2;
	public final static int DEVICE_TYPE_MOJING3 				= 3;
	public final static int DEVICE_TYPE_MOJING4 				= 4;
	public final static int DEVICE_TYPE_HID_SPECIAL             = 99;
	//general type for bluetooth devices
	public final static int DEVICE_TYPE_BLUETOOTH_GENERAL       = 100;
}
