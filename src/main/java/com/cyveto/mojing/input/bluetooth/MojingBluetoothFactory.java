/*
 * Turns bonded Bluetooth devices into input devices on the slave input manager, both by polling
 * and in response to system Bluetooth broadcasts. StartScan stores the activity, registers the
 * broadcast receiver and sets isScanning. Scan then walks the adapter's bonded devices and passes
 * each one to CreateDevice. Receiver events start FindJoyStickTask timers, which call CreateDevice
 * or RemoveDevice again until they succeed or run out of tries. CreateDevice uses the device name
 * to look up a template through the base factory. The template's type decides whether the
 * BluetoothDevice itself is connected or the matching system InputDevices are. Adapter on/off
 * changes reach the manager only when they differ from the last state seen.
 */
package com.cyveto.mojing.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton: the private constructor runs only through getMojingBluetoothFactory, and later calls
 * return the same instance.
 */
public class MojingBluetoothFactory extends MojingInputDeviceFactory
{
	private Activity mActivity;

	/**
	 * Fetched once in the constructor and never refreshed, so every connect, queue and disconnect
	 * call goes to the manager that was current at construction.
	 */
	private MojingInputManagerBaseClass mManager = null;
	private final String CONNECTION = "bluetooth";

	/**
	 * Last adapter state passed to the manager. It starts at STATE_OFF, so the first Scan that
	 * finds the adapter enabled reports STATE_ON exactly once.
	 */
	int mBluetoothState = BluetoothAdapter.STATE_OFF;

	/**
	 * Null when getDefaultAdapter finds no adapter; Scan asks for it again on each call while it
	 * is null.
	 */
	private BluetoothAdapter mAdapter;

	private static MojingBluetoothFactory mFactory = null;

	public static MojingBluetoothFactory getMojingBluetoothFactory() {

		if (mFactory == null) {
			mFactory = new MojingBluetoothFactory();
		}
		return mFactory;
	}

	private MojingBluetoothFactory(){
		
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	
		mFactory = this;
		// mConnection is inherited from the base factory and carries the same tag as CONNECTION.
		mConnection = "bluetooth";

		mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
	}

	/**
	 * Synchronized because both Scan and the receiver call it. Because of the compare-before-set,
	 * ten Scan calls with the adapter on notify the manager only once.
	 */
	synchronized void setBluetoothState(int state) {

		if (state != mBluetoothState) {
			mBluetoothState = state;

			mManager.onBluetoothAdapterStateChanged(mBluetoothState);

		}

	}

	@Override
	public void StartScan(Activity activity) {
		// Needed for StopScan, which unregisters from this stored activity rather than from its
		// own argument.
		mActivity = activity;
		RegisterJoyStickReceiver(mActivity);
		// Must run before Scan does anything: Scan returns at once while this flag is false.
		isScanning = true;
	}

	/**
	 * Lock that keeps CreateDevice(BluetoothDevice) from running at the same time on the Scan
	 * caller's thread and on FindJoyStickTask timer threads.
	 */
	Object objSyncCreateDevice = new Object();

	@Override
	public void Scan() {
		
		// Also covers the time after StopScan, so polling after a stop has no effect.
		if(false == isScanning)
		{
			return ;
		}
		if (mAdapter != null) {

			if (mAdapter.isEnabled()) {

				setBluetoothState(BluetoothAdapter.STATE_ON);

				// The return code of each CreateDevice call is dropped; the next Scan call simply
				// tries the device again.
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
			// No devices are handled on this call; they are picked up on a later Scan once an
			// adapter is found.
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	@Override
	public void StopScan(Activity activity) {
		
		MojingSDK.LogTrace("MojingBluetoothFactory::StopScan>>>>>>>>>>>");
		// Any FindJoyStickTask still pending sees this on its next run and stops without touching
		// its device.
		isScanning = false ;
		
		if (isRegisterJoyStickReceiver) {
			UnregisterJoyStickReceiver(mActivity);
			isRegisterJoyStickReceiver = false;
		}
		MojingSDK.LogTrace("MojingBluetoothFactory::StopScan<<<<<<<<<<<<");
	}

	boolean isRegisterJoyStickReceiver = false;
	boolean isScanning = false;

	private void RegisterJoyStickReceiver(Activity activity) {

		if (!isRegisterJoyStickReceiver) {

			IntentFilter intent = new IntentFilter();
			// Covers bond, class and adapter-state changes, ACL connect and disconnect, and a
			// disconnect-request action given as a literal string.
			intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
			intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");

			activity.registerReceiver(receiver, intent);

			isRegisterJoyStickReceiver = true;
		}
	}

	private void UnregisterJoyStickReceiver(Activity activity) {
		
		MojingSDK.LogTrace("MojingBluetoothFactory::UnregisterJoyStickReceiver>>>>>>>>>>>");
		if (isRegisterJoyStickReceiver) {
			try
			{
				// On failure the flag is left set, but StopScan clears it right after this call
				// either way.
				activity.unregisterReceiver(receiver);
				isRegisterJoyStickReceiver = false;
			}
			catch(Exception e)
			{
				MojingSDK.LogTrace("MojingBluetoothFactory::UnregisterJoyStickReceiver:" + e.getMessage());
			}
		}
		MojingSDK.LogTrace("MojingBluetoothFactory::UnregisterJoyStickReceiver<<<<<<<<<<<");
	}

	/**
	 * Device work is never done inline: each connect or disconnect event gets its own Timer and
	 * FindJoyStickTask.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			switch (action) {
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
				BluetoothDevice bd2 = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int BondState = bd2.getBondState();
				switch (BondState) {
				case BluetoothDevice.BOND_BONDED:
					MojingSDK.LogTrace("MojingJoyStickManager - BOND_STATE_CHANGED: "
							+ bd2.getName() + bd2.getAddress() + " : " + BondState);

					Timer timer = new Timer();
					FindJoyStickTask task = new FindJoyStickTask(timer, bd2, true);
					// First try 500 ms after bonding, then once a second. The task ends after
					// three CREATE_PLEASE_RETRY results or at the first other result.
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
				// If the extra is missing, the state is read as STATE_OFF.
				int mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				MojingSDK.LogTrace("MojingJoyStickManager - BluetoothAdapter: "
						+ action + " - new state" + mState);
				setBluetoothState(mState);
				break;

			case BluetoothDevice.ACTION_ACL_CONNECTED:
				BluetoothDevice blueDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int aclConnectBondState = blueDevice.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_CONNECTED: "
						+ blueDevice.getName()
						+ blueDevice.getAddress()
						+ " : " + aclConnectBondState);
				// Only bonded devices are connected, the same set that Scan sees through
				// getBondedDevices.
				if (aclConnectBondState == BluetoothDevice.BOND_BONDED) {
					Timer timerAdd = new Timer();
					FindJoyStickTask taskAdd = new FindJoyStickTask(timerAdd,
							blueDevice, true);
					timerAdd.schedule(taskAdd, 500, 1000);
				}
				break;

			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
			// Both disconnect actions lead to the same removal path.
			case "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED":
				BluetoothDevice blueDeviceDis = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int aclDisconnectBondState = blueDeviceDis.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: "
						+ blueDeviceDis.getName()
						+ blueDeviceDis.getAddress()
						+ " : " + aclDisconnectBondState);
				if (aclDisconnectBondState == BluetoothDevice.BOND_BONDED) {
					MojingSDK.LogTrace("MojingJoyStickManager - RemoveDevice: "
							+ blueDeviceDis.getName() + blueDeviceDis.getAddress());
					Timer timerRemove = new Timer();
					FindJoyStickTask taskRemove = new FindJoyStickTask(timerRemove,
							blueDeviceDis, false);
					// Removal starts with no delay, and the task stops after that first run.
					timerRemove.schedule(taskRemove, 0, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Only CREATE_PLEASE_RETRY makes FindJoyStickTask try again; CREATE_OK and CREATE_FAILED both
	 * end it.
	 */
	protected final static int CREATE_OK 			   = 0	;
	protected final static int CREATE_FAILED 		   = 1	;
	protected final static int CREATE_PLEASE_RETRY 	   = 2	;

	/**
	 * Connects the BluetoothDevice itself, keyed by its unique name. A device that is already
	 * connected or already queued is skipped, and the method returns CREATE_OK. Device types 3 and
	 * 4 are only queued through ReadyToConnect. Other types go to onConnect, and a false result
	 * there gives CREATE_FAILED.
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
	
	/**
	 * Connects a system InputDevice, keyed by the input device's own unique name. Unlike the
	 * BluetoothDevice overload, it does not check the ready-to-connect queue.
	 */
	protected int CreateDevice(InputDevice inputDevice , MojingInputBase mojingInput)
	{
		int ret = CREATE_OK;
		
		String strAddress = MojingInputDeviceHelper.getUniqueName(inputDevice);

		if (!IsConnected(strAddress)) {
			mojingInput.setType(0);
			mojingInput.Init(inputDevice.getName(), strAddress, CONNECTION, inputDevice);
			
			boolean connResult = mManager.onConnect(mojingInput);

			if (!connResult) {
				ret = CREATE_FAILED;
			}
		}
		
		return ret ;
	}

	/**
	 * Returns CREATE_PLEASE_RETRY whenever nothing has connected yet, which keeps FindJoyStickTask
	 * polling. This covers an unbonded device, a name with no template, and no matching input
	 * device.
	 */
	protected int CreateDevice(BluetoothDevice device)
	{
		synchronized(objSyncCreateDevice)
		{
			String name = device.getName();

			// A null name cannot be matched to a template, so the caller is asked to try again.
			if (name == null) {
				return CREATE_PLEASE_RETRY;
			}

			// A name already in the ready list counts as done. The exception is a name equal to
			// Mojing, ignoring case, which is always processed further.
			if (true == (name.compareToIgnoreCase("Mojing") != 0)
					&& true == (mManager.isInReadyToConnectList(name))) {
				return CREATE_OK;
			}

			MojingInputBase mojingInput = super.GetDevice(name);

			int ret = CREATE_PLEASE_RETRY;

			if (mojingInput != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {

				if (mojingInput.getType() == 2) {
					
					ret = CreateDevice(device,mojingInput);
					
				} else {
					// Templates of other types look for system input devices that carry the same
					// name.
					List<InputDevice> inputDeviceList = MojingInputDeviceHelper.getInputDeviceList(name);
					
					if (inputDeviceList.size() > 0) {
						
						if((mojingInput.mDeviceType == 3 || mojingInput.mDeviceType == 4)
								&& MojingInputBase.MOJING_PROTOCOL_NOW == 2)
						{
							ret = 	CreateDevice(device,mojingInput);
						}
						else
						{
							// ret becomes CREATE_OK if any match connects or is already connected.
							// For two matches where one fails and one connects, the result is
							// CREATE_OK. A failure alone leaves CREATE_PLEASE_RETRY, never
							// CREATE_FAILED.
							for (InputDevice inputDevice : inputDeviceList
									) {
								String strAddress = MojingInputDeviceHelper.getUniqueName(inputDevice);
								
								if (!mManager.IsConnected(strAddress)) {
									int ret1 = CreateDevice(inputDevice,super.GetDevice(name));
									
									if(CREATE_OK == ret1){
										ret = ret1 ;
									}
								}
								else
								{
									ret = CREATE_OK ;
								}
							}
						}
					} 
					else
					{
						// No input device has this name yet, so type 1 templates connect over the
						// BluetoothDevice directly.
						if (mojingInput.getType() == 1) {
							
							{
								ret = CreateDevice(device,mojingInput);
							}
						} 
						else if(mojingInput.getType() == 0)
						{
							// Falls back to two fixed generic HID names. Only a name that matches
							// exactly one input device is used, and the loop stops at the first
							// such name.
							if(mojingInput.mDeviceType == 2 || mojingInput.mDeviceType == 99)
							{
								String [] checkNameList = new String []{"MTK BT HID","Broadcom Bluetooth HID"};

								for(String checkName:checkNameList)
								{
									List<InputDevice> inputDeviceListCheck = MojingInputDeviceHelper.getInputDeviceList(checkName);

									if(inputDeviceListCheck.size() == 1){
										String strAddress = MojingInputDeviceHelper.getUniqueName(inputDeviceListCheck.get(0));

										if(!mManager.IsConnected(strAddress))
										{
											ret = CreateDevice(inputDeviceListCheck.get(0),mojingInput);
										}else
										{
											// 已连接但不是蓝牙方式时，断开后重新连接
											if(2 != mManager.getDeviceType(strAddress))
											{
												mManager.onDisconnect(strAddress);

												ret = CreateDevice(inputDeviceListCheck.get(0),mojingInput);
											}
										}
										break ;
									}
								}
							}
						}
					}
				}
			}
			else if((mojingInput == null) && (device.getBondState() == BluetoothDevice.BOND_BONDED) && MojingInputConfig.getMojingInputConfig().bEnableAllHidDevice )
			{
				// With no template for the name, this branch runs only when all-HID mode is
				// enabled in the config. It then tries every system input device whose unique name
				// lacks Mojing, not only those tied to this Bluetooth device, each with a new
				// MojingBluetoothHID.
				List<InputDevice> inputDeviceList = MojingInputDeviceHelper.getAllInputDeviceList();
				
				if (inputDeviceList.size() > 0) {
					for (InputDevice inputDevice : inputDeviceList
							) {
						String strAddress = MojingInputDeviceHelper.getUniqueName(inputDevice);
						
						if(!strAddress.contains("Mojing"))
						{
							if (!mManager.IsConnected(strAddress)) {
								int ret1 = CreateDevice(inputDevice,new MojingBluetoothHID());

								if(CREATE_OK == ret1){
									ret = ret1 ;
								}
							}
							else
							{
								ret = CREATE_OK ;
							}
						}
					}
				}
			}
			return ret;
		}
	}

	/**
	 * Does nothing when the manager does not list the device's unique name as connected.
	 */
	protected void RemoveDevice(BluetoothDevice device) {

		String strAddress = MojingInputDeviceHelper.getUniqueName(device);

		if (mManager.IsConnected(strAddress)) {

			mManager.onDisconnect(strAddress);
		}
	}

	/**
	 * Each task owns its Timer and cancels it itself. mTries starts at 3 and goes down only on
	 * CREATE_PLEASE_RETRY: retry, retry, retry gives 2, 1, 0, and then the timer is cancelled.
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
				// After StopScan the task ends without touching its device.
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
				// Any exception is logged and ends the retries.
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
