/*
 * Reacts to Wi-Fi state changes for MainActivity. Enabling needs no action, while disabling clears
 * the app's busy flag and calls CloudClientManager.closeTransportSync.
 */
package com.valrador.camera3d;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
import com.valrador.camera3d.manager.thrift.WifiapBroadcast;

class WifiapListener implements WifiapBroadcast.WifiStateListener {
    final MainActivity activity;

    WifiapListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWifiEnabled() {
    }

    @Override
    public void onWifiDisabled() {
        Cam3dApp.getInstance().setBusy(false);
        CloudClientManager.closeTransportSync();
    }
}
