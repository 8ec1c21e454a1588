/*
 * Broadcast receiver that mirrors Bluetooth adapter events onto VRMainActivity. When the adapter
 * turns on or off, it swaps the state icon. When a connection changes, it updates the activity's
 * connected flag, which VRMainClickListener reads to pick the VR album dialog layout. Discovery,
 * local name, scan mode and device-found events are only logged. It reads the activity's
 * bluetoothAdapter directly, so that field must be set before broadcasts arrive.
 */
package com.valrador.camera3d;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrador.uo.vn.vrcamera.R;

class BluetoothReceiver extends BroadcastReceiver {
    final VRMainActivity activity;

    BluetoothReceiver(VRMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Switching on a String throws NullPointerException when the intent has no action; actions
        // other than the listed constants fall through with no effect.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                Log.e("BaseActivity", "蓝牙已经打开！    " + activity.bluetoothAdapter.getState());
                // The state is read back from the adapter rather than from the intent extra, so
                // any state other than STATE_ON, including turning on or turning off, shows the
                // disabled icon.
                if (BluetoothAdapter.STATE_ON == activity.bluetoothAdapter.getState()) {
                    activity.bluetoothStateIcon.setImageResource(R.drawable.bluetooth_enable);
                } else {
                    activity.bluetoothStateIcon.setImageResource(R.drawable.bluetooth_unenable);
                }
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                // A missing extra defaults to 0, which is STATE_DISCONNECTED, so connected becomes
                // false.
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                // Only STATE_CONNECTED sets the flag; connecting and disconnecting both count as
                // not connected.
                activity.connected = connectionState == BluetoothAdapter.STATE_CONNECTED;
                if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                    Log.e("BaseActivity", "蓝牙链接---");
                } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                    Log.d("BaseActivity", "蓝牙断开---");
                } else if (connectionState == BluetoothAdapter.STATE_CONNECTING) {
                    Log.e("BaseActivity", "蓝牙正在链接---");
                } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTING) {
                    Log.e("BaseActivity", "蓝牙正在断开---");
                }
                // The device extra may be absent, so it is logged only when present.
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null){
                    Log.v("BaseActivity", "ACTION_CONNECTION_STATE_CHANGED -- Name : " + bluetoothDevice.getName() + " Address: " + bluetoothDevice.getAddress());
                }
                Log.e("BaseActivity", "蓝牙连接状态改变！");
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED: //蓝牙开始搜索
                Log.e("BaseActivity", "ACTION_DISCOVERY_STARTED");
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED://蓝牙设备搜索结束
                Log.e("BaseActivity", "ACTION_DISCOVERY_FINISHED");
                break;
            case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED://蓝牙设备修改本地名称时间
                Log.e("BaseActivity", "ACTION_LOCAL_NAME_CHANGED");
                break;
            case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED://阶段扫描模式改变了
                Log.e("BaseActivity", "ACTION_SCAN_MODE_CHANGED");
                break;
            case BluetoothDevice.ACTION_FOUND: //蓝牙搜索到一个设备
                Log.e("BaseActivity", "ACTION_FOUND");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null){
                    Log.e("BaseActivity", "ACTION_FOUND  --  Name : " + device.getName() + " Address: " + device.getAddress());
                }else{
                    Log.e("BaseActivity", "device == null");
                }
                Log.e("BaseActivity", "isDiscovering -- " + activity.bluetoothAdapter.isDiscovering());
                break;
        }
    }
}
