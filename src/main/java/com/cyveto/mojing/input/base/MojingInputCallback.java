/*
 * Callbacks the input layer delivers to a listener: device attach and detach, key up, down and
 * long press, axis or touch movement, and Bluetooth adapter state changes. The key and move
 * callbacks return a boolean.
 */
package com.cyveto.mojing.input.base;

public interface MojingInputCallback {

	// 设备连接反馈，某个设备插入时，input会对该设备进行注册，用来接收该设备的相关事件。
	// 设备断开时，input不再接收该设备触发的事件，并取消对该设备的注册。
	public void onMojingDeviceAttached(String name);	
	public void onMojingDeviceDetached(String name);

	//按键事件
	public boolean onMojingKeyUp(String name, int keyCode);
	public boolean onMojingKeyDown(String name, int keyCode);
	public boolean onMojingKeyLongPress(String name, int keyCode);

	//摇杆、触摸屏touch事件
	public boolean onMojingMove(String name, int axis, float value);
	public boolean onMojingMove(String name, int MotionEventID, float x, float y, float z);

	//蓝牙事件
	public void onBluetoothAdapterStateChanged(final int state);
}
