/*
 * Builds the list of connectors the program can open. It takes paired devices plus those collected
 * by LeDeviceReceiver, keeps only names starting with Ixrilia, then adds attached gamepads,
 * joysticks and alphabetic keyboards as HID adapters. Construction registers the receiver and
 * starts LE discovery, so leDeviceList fills in the background. findDevices merges that list with
 * the bonded devices and rebuilds deviceList and streamConnectorList from scratch on each call.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class SamsungLEDeviceSearch extends AndroidDeviceSearch {

	private BroadcastReceiver mBroadcastReceiver;
	private final static String TAG = "SamsungLEDeviceSearch";
	
	/**
	 * Filled by LeDeviceReceiver as broadcasts arrive, with at most one entry per address.
	 */
	ArrayList<BluetoothDevice> leDeviceList = new ArrayList<BluetoothDevice>();
	
	public SamsungLEDeviceSearch(){
		super();
		mBroadcastReceiver = new LeDeviceReceiver(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// If the library holds no Application, the current activity's application is used instead.
		Application app = AndroidLibUtil.getApplication();
		if(app == null) {
			app = IxriliaActivityManager.getActivity().getApplication();
		}		
		app.registerReceiver(mBroadcastReceiver, filter);
		
		leDeviceList.clear();
		adapter.startLeDiscovery();
		Log.i(TAG, "===== SamsungLEDeviceSearch created =====");	
	}
	
	@Override
	public void findDevices(IProgressMonitor progressMonitor)
			throws IOException {
		
	
		// If discovery had stopped and nothing has been collected yet, the method waits one second
		// so the restarted scan can report devices before the merge. An interrupt just ends the
		// wait early.
		if(!adapter.isDiscovering()) {
			adapter.startLeDiscovery();
			if(leDeviceList.size() == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		streamConnectorList = new Vector<IStreamConnector>();

		if (adapter != null) {
			
			deviceList = new HashSet<BluetoothDevice>();
			
			deviceList.addAll(adapter.getBondedDevices());
			
			// LE devices replace bonded entries with the same address
			for(BluetoothDevice device : leDeviceList) {
				// Set when a bonded entry with the same address is replaced, so the LE device is
				// not added twice.
				boolean bContains = false;
				
				for(BluetoothDevice device2 : deviceList) {
					if(device2.getAddress().equals(device.getAddress())) {
						// The removal inside the for-each is followed at once by break, so the
						// iterator is never advanced afterwards.
						deviceList.remove(device2);
						deviceList.add(device);
						bContains = true;
						break;
					}
				}
				
				if(!bContains) {
					deviceList.add(device);
				}
			}
			
			for (BluetoothDevice remoteDevice: deviceList	) {
				
				isSearching = true;
				
				// The address is the label when the name is null or blank after trimming.
				String friendlyName = remoteDevice.getAddress();
				
				/* check for friendly name */
				String deviceFriendlyName = remoteDevice.getName();
				
				Log.d("SamsungLEDeviceSearch", "friendlyName="+deviceFriendlyName);
				
				if(deviceFriendlyName != null)
				{
					deviceFriendlyName = deviceFriendlyName.trim();
					
					if(deviceFriendlyName.length() <= 0)
						deviceFriendlyName = null;
				}
				
				if(deviceFriendlyName != null)
					friendlyName = deviceFriendlyName;
				
				if (friendlyName.startsWith("Ixrilia")) {
					
					String uri = remoteDevice.getAddress();
					uri = uri.toLowerCase();
					friendlyName += "("
					+ TransferUri(uri).substring(
							"btspp://".length() + 6,
							"btspp://".length() + 12)
							.toUpperCase() + ")";
					
					IStreamConnector connector;
					
					connector = LowEnergyConnectorFactory.createInstance(
							TransferUri(uri), friendlyName);
					
					// AndroidStreamConnector is used when the low-energy factory returns no
					// connector.
					if(connector == null) {
						connector = new AndroidStreamConnector(friendlyName, TransferUri(uri));
					}
					
					streamConnectorList.addElement(connector);
				}
			}

		}

		InputDeviceZC inputDevice;
		int sources;

		for (int id : InputDeviceZC.getDeviceIds()) {
			inputDevice = InputDeviceZC.getDevice(id);
			if (inputDevice == null) {
				Log.i(TAG, "InputDevice for id=" + id + " not found");
				continue;
			}
			// Clearing the SOURCE_CLASS_MASK bits leaves only the specific source bits for the
			// tests below.
			sources = inputDevice.getSources()
					& ~InputDeviceZC.SOURCE_CLASS_MASK;
			// Devices that also report a touch screen are excluded, and this branch runs only from
			// HONEYCOMB_MR1 on. Otherwise the keyboard test is tried.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
					&& ((sources & (InputDeviceZC.SOURCE_GAMEPAD | InputDeviceZC.SOURCE_JOYSTICK)) != 0)
					&& ((sources & InputDeviceZC.SOURCE_TOUCHSCREEN) == 0)) {
				// A gamepad or a joystick
				String deviceName = inputDevice.getName();
				// Ixrilia-named input devices are skipped because they are already listed as
				// stream connectors above.
				if (!deviceName.startsWith("Ixrilia")) {
					streamConnectorList.add(new AndroidHidEventAdapter(inputDevice
							.getId(), deviceName + "(" + inputDevice.getId() + ")",
							"hid://gamepad/"));
				}
			} else if ((sources & InputDeviceZC.SOURCE_KEYBOARD) != 0) {
				// Other keyboard types add nothing.
				if (inputDevice.getKeyboardType() == InputDeviceZC.KEYBOARD_TYPE_ALPHABETIC) {
					// A physical keyboard
					String deviceName = inputDevice.getName();
					if (!deviceName.startsWith("Ixrilia")) {
						streamConnectorList.add(new AndroidHidEventAdapter(inputDevice
								.getId(), deviceName + "(" + inputDevice.getId() + ")",
								"hid://keyboard/"));
					}
				}
			}
		}

		isSearching = false;
	}
}
