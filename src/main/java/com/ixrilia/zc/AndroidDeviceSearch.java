/*
 * A search runs in two passes on the calling thread: paired Bluetooth devices first, then platform
 * input devices. Each find becomes a connector in a new vector. cancel and isSearching may be
 * called from other threads, and the loops check the cancel flag before each device.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Device search over the paired Bluetooth devices whose name starts with "Ixrilia", then the
 * game pads and alphabetic keyboards in the input device list.
 */
public class AndroidDeviceSearch implements IDeviceSearch {

	private final static String TAG = "AndroidDeviceSearch";

	/**
	 * Taken once at construction. It is null without Bluetooth, and then only input devices are
	 * searched.
	 */
	BluetoothAdapter adapter;
	Set<BluetoothDevice> deviceList;
	Vector<IStreamConnector> streamConnectorList = new Vector<IStreamConnector>();
	/**
	 * volatile because findDevices runs on one thread while cancel and isSearching are called from
	 * others.
	 */
	volatile boolean isSearching = false;
	private volatile boolean canceled = false;

	public AndroidDeviceSearch() {
		adapter = AndroidDeviceFactory.getBluetoothAdapter();
	}

	/**
	 * The connector uri of a Bluetooth address: "btspp://" and its 12 hex digits.
	 */
	static String TransferUri(String mac) {
		// Colons are stripped, so a 17-character address becomes 12 hex digits after the prefix.
		return "btspp://" + mac.replace(":", "");
	}

	@Override
	public void findDevices(IProgressMonitor progressMonitor) throws IOException {
		isSearching = true;
		// Reset at each start, so a cancel sent before findDevices has no effect on it.
		canceled = false;
		try {
			// A fresh vector each time, so a list taken from getStreamConnectorList earlier keeps
			// the old results.
			streamConnectorList = new Vector<IStreamConnector>();

			if (adapter != null) {
				deviceList = new HashSet<BluetoothDevice>(adapter.getBondedDevices());

				for (BluetoothDevice remoteDevice : deviceList) {
					if (canceled) {
						break;
					}
					// The address is the label when the name is null or blank.
					String friendlyName = remoteDevice.getAddress();
					String deviceFriendlyName = remoteDevice.getName();
					if (deviceFriendlyName != null) {
						deviceFriendlyName = deviceFriendlyName.trim();
						if (deviceFriendlyName.length() <= 0)
							deviceFriendlyName = null;
					}
					if (deviceFriendlyName != null)
						friendlyName = deviceFriendlyName;

					// Only these devices are listed in this pass. Other paired devices are ignored
					// here.
					if (friendlyName.startsWith("Ixrilia")) {
						String uri = TransferUri(remoteDevice.getAddress().toLowerCase());
						// Digits 6 to 12 of the 12, the last three address bytes, upper-cased.
						// "Ixrilia" with an address ending in "ddeeff" becomes "Ixrilia(DDEEFF)".
						friendlyName += "(" + uri.substring("btspp://".length() + 6,
								"btspp://".length() + 12).toUpperCase() + ")";

						// A low-energy connector is tried first. An RFCOMM connector is used when
						// the factory gives none.
						IStreamConnector connector = LowEnergyConnectorFactory.createInstance(uri, friendlyName);
						if (connector == null) {
							connector = new AndroidStreamConnector(friendlyName, uri);
						}
						streamConnectorList.addElement(connector);
					}
				}
			}

			for (int id : InputDeviceZC.getDeviceIds()) {
				if (canceled) {
					break;
				}
				InputDeviceZC inputDevice = InputDeviceZC.getDevice(id);
				if (inputDevice == null) {
					Log.i(TAG, "InputDevice for id=" + id + " not found");
					continue;
				}
				// Clears the source class bits. The tests below then match on the remaining bits
				// of each constant, and != 0 accepts either a game pad or a joystick.
				int sources = inputDevice.getSources() & ~InputDeviceZC.SOURCE_CLASS_MASK;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
						&& ((sources & (InputDeviceZC.SOURCE_GAMEPAD | InputDeviceZC.SOURCE_JOYSTICK)) != 0)
						&& ((sources & InputDeviceZC.SOURCE_TOUCHSCREEN) == 0)) {
					// a game pad or a joystick
					String deviceName = inputDevice.getName();
					// Devices named "Ixrilia" are only found through the paired-device pass.
					if (!deviceName.startsWith("Ixrilia")) {
						// The id is appended to the name, for example "Pad(5)". The adapter finds
						// its device again by that id.
						streamConnectorList.add(new AndroidHidEventAdapter(inputDevice.getId(),
								deviceName + "(" + inputDevice.getId() + ")", AndroidHidEventAdapter.GAMEPAD_URI));
					}
				} else if ((sources & InputDeviceZC.SOURCE_KEYBOARD) != 0) {
					if (inputDevice.getKeyboardType() == InputDeviceZC.KEYBOARD_TYPE_ALPHABETIC) {
						// a physical keyboard, or an arcade controller that types keys
						String deviceName = inputDevice.getName();
						if (!deviceName.startsWith("Ixrilia")) {
							streamConnectorList.add(new AndroidHidEventAdapter(inputDevice.getId(),
									deviceName + "(" + inputDevice.getId() + ")", AndroidHidEventAdapter.KEYBOARD_URI));
						}
					}
				}
			}
		} finally {
			// Cleared in finally, so a search that throws still reports that it has stopped.
			isSearching = false;
		}
	}

	@Override
	public void cancel() throws IOException {
		canceled = true;
	}

	@Override
	public boolean isSearching() {
		return isSearching;
	}

	@Override
	public Vector<IStreamConnector> getStreamConnectorList() {
		// The live vector of the last search, not a copy.
		return streamConnectorList;
	}
}
