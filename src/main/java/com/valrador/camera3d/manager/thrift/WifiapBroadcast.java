/*
 * Receives Wi-Fi broadcasts and calls the listener's onWifiDisabled when the Wi-Fi state becomes
 * disabled or the attached network info reports a disconnected state. Other states and actions are
 * ignored, and onReceive calls no other listener method. To get both kinds of event, the owner
 * must register it for both the Wi-Fi state and network state actions.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

public class WifiapBroadcast extends BroadcastReceiver {
	private WifiStateListener listener;
	private NetworkInfo networkInfo;

	public WifiapBroadcast(WifiStateListener listener) {
		this.listener = listener;
	}

	public void onReceive(Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
			case WifiManager.WIFI_STATE_DISABLED:
				listener.onWifiDisabled();
				break;
			default:
				break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
				.getAction())) {
			networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
				listener.onWifiDisabled();
			}
			
		}
	}

	public interface WifiStateListener {
		abstract void onWifiDisabled();
		abstract void onWifiEnabled();
	}
}
