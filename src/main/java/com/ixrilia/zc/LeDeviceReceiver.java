/*
 * Receives discovery broadcasts for SamsungLEDeviceSearch and keeps its leDeviceList current. Each
 * found device whose getDeviceType() returns 1 is either added or used to replace the stored entry
 * with the same address, so the list holds one entry per address.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LeDeviceReceiver extends BroadcastReceiver{
	
	final SamsungLEDeviceSearch search;
	LeDeviceReceiver(SamsungLEDeviceSearch search) {
		this.search = search;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When discovery finds a device
		
		 if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			 BluetoothDevice bd = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			 
			// Devices of any other type are ignored entirely and are not logged.
			if (bd.getDeviceType() == 1)  {
				Log.i(TAG, "Found device addr="+bd.getAddress()+" name="+bd.getName()+" service="+bd.getRemoteServicePaths());
				int i;
				for(i = 0; i < search.leDeviceList.size(); i++) {
					if(search.leDeviceList.get(i).getAddress().equals(bd.getAddress())) {
						Log.i(TAG, "This device was already found");
						search.leDeviceList.set(i, bd);
						break;
					}
				}
				
				// The loop breaks only on a match, so i equals the list size exactly when no
				// stored address matched.
				if(i >= search.leDeviceList.size()) {
					Log.i(TAG, "Add to devicelist");
					search.leDeviceList.add(bd);
				}
			}
		}
		
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			Log.i(TAG, "Discovery finished!");
		}
        
        
	}
	
	private final static String TAG = "SamsungLEDeviceSearch";

}
