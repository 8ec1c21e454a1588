package com.cyveto.mojing.input.bluetooth;

import com.cyveto.mojing.input.base.DeviceType;
import com.cyveto.mojing.input.hid.MojingHIDGeneral;

/**
 * The second Mojing controller generation: a Bluetooth HID game pad the system knows as an
 * InputDevice.
 */
public class Mojing2 extends MojingHIDGeneral {
	public Mojing2() {
		// Only the device type differs from MojingHIDGeneral, which does the connecting and event
		// mapping.
		mDeviceType = DeviceType.DEVICE_TYPE_MOJING2;
	}
}
