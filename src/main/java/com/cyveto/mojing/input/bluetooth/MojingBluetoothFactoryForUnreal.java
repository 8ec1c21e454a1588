/*
 * Polls bonded Bluetooth devices and registers some of them with the slave input manager, using
 * the same singleton, adapter-state and retry-task structure as the main Bluetooth factory.
 * StartScan only sets isScanning. Scan then passes each bonded device to CreateDevice under
 * objSyncCreateDevice. CreateDevice connects only templates of type 1 or 2, and it does so over
 * the BluetoothDevice itself. For type 0 templates of device type 2 that have no input device
 * under their own name, it calls NativeSetMojing2Number(1) when a generic HID name matches exactly
 * one input device. In that case it still returns CREATE_PLEASE_RETRY.
 */
package com.cyveto.mojing.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton reached through getMojingBluetoothFactory; later calls return the first instance.
 */
public class MojingBluetoothFactoryForUnreal extends MojingInputDeviceFactory
{

	/**
	 * Fetched once at construction, so all manager calls go to the slave that was current then.
	 */
	private MojingInputManagerBaseClass mManager = null;
	private final String CONNECTION = "bluetooth";

	int mBluetoothState = BluetoothAdapter.STATE_OFF;

	private BluetoothAdapter mAdapter;

	private static MojingBluetoothFactoryForUnreal mFactory = null;

	public static MojingBluetoothFactoryForUnreal getMojingBluetoothFactory() {

		if (mFactory == null) {
			mFactory = new MojingBluetoothFactoryForUnreal();
		}
		return mFactory;
	}

	private MojingBluetoothFactoryForUnreal(){
		
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		
		mFactory = this;
		mConnection = "bluetooth";
		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
	}

	/**
	 * Notifies the manager only on a real change, so repeated Scan calls with the adapter on
	 * report STATE_ON once.
	 */
	synchronized void setBluetoothState(int state) {

		if (state != mBluetoothState) {
			mBluetoothState = state;

			mManager.onBluetoothAdapterStateChanged(mBluetoothState);

		}

	}

	@Override
	public void StartScan(Activity activity)
	{
		// Scan returns at once until this runs.
		isScanning = true;
	}

	/**
	 * Serialises CreateDevice(BluetoothDevice) between Scan and timer threads.
	 */
	Object objSyncCreateDevice = new Object();

	@Override
	public void Scan() {
		
		if(false == isScanning)
		{
			return ;
		}
		
		if (mAdapter != null) {

			if (mAdapter.isEnabled()) {

				setBluetoothState(BluetoothAdapter.STATE_ON);

				// Each bonded device is tried, and its result is dropped; the next Scan call tries
				// again.
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				// 如果在配对列表中才处理
				for (BluetoothDevice device : devices) {
					if (devices != null) {
						device.getName();
						CreateDevice(device);
					}
				}

			} else {
				setBluetoothState(BluetoothAdapter.STATE_OFF);
			}
		}
		else
		{
			// Devices are handled only on a later call, once an adapter is found.
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	@Override
	public void StopScan(Activity activity)
	{

		// Pending FindJoyStickTask runs end on their next tick once this is false.
		isScanning = false ;
		
		if (isRegisterJoyStickReceiver) {
			UnregisterJoyStickReceiver(activity);
			isRegisterJoyStickReceiver = false;
		}
	}

	boolean isRegisterJoyStickReceiver = false;
	boolean isScanning = false;
	
	private void UnregisterJoyStickReceiver(Activity activity) {
		if (isRegisterJoyStickReceiver) {
			activity.unregisterReceiver(receiver);
			isRegisterJoyStickReceiver = false;
		}
	}

	/**
	 * Bonded devices get a connect task that waits 500 ms and then repeats every second. Bonded
	 * disconnects get a removal task that runs at once. Adapter changes go to setBluetoothState.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			switch (action) {
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
				BluetoothDevice bd2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int BondState = bd2.getBondState();
				switch (BondState) {
				case BluetoothDevice.BOND_BONDED:
					MojingSDK.LogTrace("MojingJoyStickManager - BOND_STATE_CHANGED: "
							+ bd2.getName() + bd2.getAddress() + " : " + BondState);

					Timer timer = new Timer();
					FindJoyStickTask task = new FindJoyStickTask(timer, bd2, true);
					timer.schedule(task, 500, 1000);

					break;
				default:
					MojingSDK.LogTrace("MojingJoyStickManager - BOND_STATE_CHANGED: "
							+ bd2.getName() + bd2.getAddress() + " : " + BondState);
					break;
				}
				break;

			case BluetoothDevice.ACTION_CLASS_CHANGED:
				break;

			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_OFF);
				MojingSDK.LogTrace("MojingJoyStickManager - BluetoothAdapter: "+ action + " - new state" + mState);
				setBluetoothState(mState);
				break;

			case BluetoothDevice.ACTION_ACL_CONNECTED:
				BluetoothDevice blueDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int aclConnectBondState = blueDevice.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_CONNECTED: "
						+ blueDevice.getName()
						+ blueDevice.getAddress()
						+ " : " + aclConnectBondState);
				if (aclConnectBondState == BluetoothDevice.BOND_BONDED) {
					Timer timerAdd = new Timer();
					FindJoyStickTask taskAdd = new FindJoyStickTask(timerAdd,blueDevice, true);
					timerAdd.schedule(taskAdd, 500, 1000);
				}
				break;

			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
			case "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED":
				BluetoothDevice blueDeviceDis = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int aclDisconnectBondState = blueDeviceDis.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: "
						+ blueDeviceDis.getName()
						+ blueDeviceDis.getAddress()
						+ " : " + aclDisconnectBondState);
				if (aclDisconnectBondState == BluetoothDevice.BOND_BONDED) {
					MojingSDK.LogTrace("MojingJoyStickManager - RemoveDevice: "
							+ blueDeviceDis.getName() + blueDeviceDis.getAddress());
					Timer timerRemove = new Timer();
					FindJoyStickTask taskRemove = new FindJoyStickTask(timerRemove,blueDeviceDis, false);
					timerRemove.schedule(taskRemove, 0, 1000);
				}
				break;
			}
		}
	};

	protected final static int CREATE_OK 			   = 0	;
	protected final static int CREATE_FAILED 		   = 1	;
	protected final static int CREATE_PLEASE_RETRY 	   = 2	;

	/**
	 * Connects the BluetoothDevice itself unless it is already connected or queued, which returns
	 * CREATE_OK. Device types 3 and 4 are queued through ReadyToConnect. Other types use
	 * onConnect, and a false result there gives CREATE_FAILED.
	 */
	protected int CreateDevice(BluetoothDevice device,MojingInputBase mojingInput)
	{
		int ret = CREATE_OK;

		String strAddress = MojingInputDeviceHelper.getUniqueName(device);

		if (!IsConnected(strAddress)) {
			if (!mManager.IsReadyToConnect(strAddress)) {

				mojingInput.setType(2);

				mojingInput.Init(device.getName(), strAddress, CONNECTION,
						device);

				if (3 == mojingInput.mDeviceType || 4 == mojingInput.mDeviceType) {
					mManager.ReadyToConnect(mojingInput);
				} else {
					boolean connResult = mManager.onConnect(mojingInput);

					if (!connResult) {
						ret = CREATE_FAILED;
					}
				}
			}
		}
		return ret;
	}

	protected int CreateDevice(BluetoothDevice device)
	{
		synchronized(objSyncCreateDevice)
		{
			String name = device.getName();

			// A name already in the ready list counts as done.
			if (true == (mManager.isInReadyToConnectList(name))) {
				return CREATE_OK;
			}

			MojingInputBase mojingInput = super.GetDevice(name);

			if (mojingInput != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {

				// Templates of type 2 and type 1 both connect the BluetoothDevice and return that
				// result directly.
				if (mojingInput.getType() == 2) {
					return CreateDevice(device,mojingInput);
				}

				// This list is consulted only in the type 0 check below.
				List<InputDevice> inputDeviceList = MojingInputDeviceHelper.getInputDeviceList(name);

				if (mojingInput.getType() == 1) {
					return CreateDevice(device,mojingInput);
				}

				// No connection is made here. Each generic HID name that matches exactly one input
				// device calls NativeSetMojing2Number(1). The loop does not break, so if both
				// names match, the call happens twice.
				if (mojingInput.getType() == 0 && inputDeviceList.size() == 0 && mojingInput.mDeviceType == 2)
				{
					String [] checkNameList = new String []{"MTK BT HID","Broadcom Bluetooth HID"};

					for(String checkName:checkNameList)
					{
						if(MojingInputDeviceHelper.getInputDeviceList(checkName).size() == 1)
						{
							MojingSDK.NativeSetMojing2Number(1);
						}
					}
				}
			}
			// Every case not returned above asks FindJoyStickTask to retry.
			return CREATE_PLEASE_RETRY;
		}
	}

	/**
	 * Does nothing unless the manager lists the device's unique name as connected.
	 */
	protected void RemoveDevice(BluetoothDevice device) {

		String strAddress = MojingInputDeviceHelper.getUniqueName(device);

		if (mManager.IsConnected(strAddress)) {

			mManager.onDisconnect(strAddress);
		}
	}

	/**
	 * Owns its Timer and cancels it when mTries reaches 0. A start of 3 allows at most three
	 * CREATE_PLEASE_RETRY runs; any other result, a removal, a stop or an exception ends it at
	 * once.
	 */
	public class FindJoyStickTask extends TimerTask {

		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		private int mTries = 3 ;

		public FindJoyStickTask(Timer t, BluetoothDevice device, boolean isAdd) {
			mTimer = t;
			mDevice = device;
			mIsAdd = isAdd;
		}

		@Override
		public void run() {
			
			try{
				if(isScanning)
				{
					if (mIsAdd) {
						int result = CreateDevice(mDevice);
						if(CREATE_PLEASE_RETRY == result)
						{
							mTries-- ;
						}
						else
						{
							mTries = 0 ;
						}
					} else {
						RemoveDevice(mDevice);
						mTries = 0 ;
					}
				}
				else
				{
					mTries = 0 ;
				}

			}
			catch(Exception e)
			{
				MojingSDK.LogError(e.toString());
				mTries = 0 ;
			}
			
			if ((mTries == 0) ) {
				// 结束重试，释放定时器
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
				mDevice = null;
			}
		}
	}
}
