package com.cyveto.mojing.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and finds input devices. A unique name is the device name followed by "/" and the device's
 * descriptor (an InputDevice) or address (a BluetoothDevice), so it always contains the name.
 */
public class MojingInputDeviceHelper {

	/**
	 * An empty name for no device, so a device id that is already gone matches nothing.
	 */
	public static String getUniqueName(InputDevice device) {
		if (device == null) {
			return "";
		}
		// The descriptor keeps two devices of the same name apart.
		return device.getName() + "/" + device.getDescriptor();
	}

	/**
	 * device must not be null; a null name shows as "null" before the slash.
	 */
	public static String getUniqueName(BluetoothDevice device) {
		return device.getName() + "/" + device.getAddress();
	}

	/**
	 * The input devices of this exact name.
	 */
	public static List<InputDevice> getInputDeviceList(String name) {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			// getDevice gives null for an id whose device went away after getDeviceIds; name must
			// not be null.
			if (device != null && name.equals(device.getName())) {
				list.add(device);
			}
		}
		return list;
	}

	/**
	 * The real (not virtual) game pads and joysticks.
	 */
	public static List<InputDevice> getAllInputDeviceList() {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device == null || device.isVirtual()) {
				continue;
			}
			int sources = device.getSources();
			// Every bit of each source constant must be set, its class bits included, not just
			// some of them.
			if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
					|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
				list.add(device);
			}
		}
		return list;
	}
}
