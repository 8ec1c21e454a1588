/*
 * Connects to a bonded Bluetooth LE controller through a legacy GATT service API, turns its button
 * notifications into controller events and writes a four-bit output report to it. connect()
 * registers mBroadcastReceiver, sets CONNECTING, requests the GATT services for UUID_ZCP and waits
 * up to ten seconds on this object's monitor. The receiver builds mGattService from the device's
 * GATT broadcast and starts characteristic discovery when the ACL link comes up. The service
 * callback then resolves characteristic handles, enables their notifications and wakes waiters
 * with notify. An ACL disconnect tears everything down, fires one disconnection event if setup had
 * completed, and unregisters the receiver.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.IBluetoothGattProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;

/** A Gatt connector implementation for "legacy" devices on ICS that don't support the new API.
 */
class MotorolaIcsGattConnector extends EventAdapter {
		/**
		 * The constructor appends this instance's hashCode, giving tags such as "BLE@12345678", so
		 * logs from several connectors can be told apart.
		 */
		String TAG = "BLE";
		/**
		 * Set in onServicesDiscovered once included services are found; it gates the single
		 * disconnection event on ACL disconnect and is cleared afterwards.
		 */
		boolean mConfigCompleted;
		Controller mController;
		
		/**
		 * Service UUID, used both for the connection request in connect() and for
		 * discoverServices.
		 */
		private static final String UUID_ZCP = "5f860120-3f99-11e2-9eac-0002a5d5c51b";
		/**
		 * Characteristic UUIDs resolved to handles in onConnected; getHandle lowercases them
		 * before lookup.
		 */
		private static final String UUID_ZCP_INPUT = "0000de01-0000-1000-8000-00805f9b34fb";
		private static final String UUID_ZCP_OUTPUT = "0000de02-0000-1000-8000-00805f9b34fb";
		private static final String UUID_ZCP_INPUT2 = "0000de05-0000-1000-8000-00805f9b34fb";
		
		/**
		 * Indices into mZcpHandles.
		 */
		private static final int ZCP_INPUT = 0;
		private static final int ZCP_OUTPUT = 1;
		private static final int ZCP_INPUT2 = 2;
		
		/**
		 * Timeouts in milliseconds, passed to Object.wait.
		 */
		private static final int ZCP_CONNECT_TIMER = 10*1000;  //ms
		private static final int ZCP_OUTPUT_TIMER = 1*1000;  //ms
		
		/**
		 * Last button byte seen. It starts at 0, so a first report with no buttons pressed fires
		 * nothing.
		 */
		int mButtonBitState;
		/**
		 * Cleared before each output write and set by onCharacteristicWrite; its value after the
		 * wait picks the return code of sendDigitalOutputReport.
		 */
		boolean mWriteCompleted;
		
		private String mUri;
		String mName;

		enum State {
			DISCONNECTED, 
			CONNECTING, 
			CONNECTED, 
			DISCONNECTING
		}
		
		/**
		 * Moves DISCONNECTED to CONNECTING in connect(), to CONNECTED in the service callbacks, to
		 * DISCONNECTING in disconnect(), and back to DISCONNECTED after a failed connect or an ACL
		 * disconnect.
		 */
		State mGattState = State.DISCONNECTED;        // Gatt connection state.
		/**
		 * An entry stays null when its handle lookup failed; a null output handle makes
		 * sendDigitalOutputReport return 3.
		 */
		final String[] mZcpHandles = new String[3];  // GATT handles for ZCP characteristics.
		
		//GATT service
		BluetoothGattService mGattService;
		BluetoothDevice mDevice;
		
		MotorolaIcsGattConnector(BluetoothDevice device, String uri, String name) {
			TAG += "@"+(this.hashCode());  //give a unique tag/identifier so we can track this log perfectly
			
			boolean isBleDevice;
			try {
				// getBluetoothDeviceType may be absent on the platform, which surfaces as
				// NoSuchMethodError and triggers the fallback below.
				isBleDevice = device.getBluetoothDeviceType().equals("LE");
				Log.i(TAG,"DEV-CHECK(a): LE="+isBleDevice);
			} catch (NoSuchMethodError e) {
				// No device type query available: treat a device without a Bluetooth class as LE.
				isBleDevice = device.getBluetoothClass() == null;
				Log.i(TAG,"DEV-CHECK(b): LE="+isBleDevice);
			}
			// Construction fails with an unchecked exception unless the device is LE and already
			// bonded.
			if (!isBleDevice || device.getBondState() != BluetoothDevice.BOND_BONDED) {
				//programming error.  should never be created if device is not paired.
				throw new RuntimeException();
			}
			this.mDevice = device;
			this.mUri = uri;
			this.mName = name;
		}
		
		@Override
		void setController(Controller controller) {
			this.mController = controller;
		}
		
		//impl
		@Override
		public String getName() {
			return mName;
		}
		
		//impl
		@Override
		public String getUri() throws IOException {
			return mUri;
		}

		
		//listen to Service/Characteristic's changes/state.
		BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i(TAG,action);
				// Broadcasts for other devices are only logged.
				if (device != null  &&  device.equals(mDevice)) {
					if ("android.bluetooth.device.action.GATT".equals(action)) {
						//Legacy Bluetooth state messsage
						synchronized (this) {
							// Only the first GATT broadcast during CONNECTING creates the service
							// object, using the first entry of the extra array; an absent array
							// counts as a failed connection.
							if (mGattService == null  &&  mGattState == State.CONNECTING) {
								try {
									String[] gatt = intent.getStringArrayExtra("android.bluetooth.device.extra.GATT");
									ParcelUuid uuid = intent.getParcelableExtra(BluetoothDevice.EXTRA_UUID);
									if (gatt != null) {
										Log.i(TAG,"Start: UUID:"+uuid.toString());
										mGattService = new BluetoothGattService(device, uuid, gatt[0], 
												mGattServiceCallback);
									} else {
										Log.i(TAG,"Connection failed.");
										// disconnect() acts here because isConnected() treats
										// CONNECTING as connected.
										disconnect();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
						synchronized (this) {
							// Characteristic discovery needs both the service object from the GATT
							// broadcast and a still-pending connection.
							if (mGattService != null  &&  mGattState == State.CONNECTING) {
								//discover characteristics.
								mGattService.discoverCharacteristics();
							}
						}	
					} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
						Log.i(TAG,"Disconnected from "+mName);
						try {
							disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// disconnect() leaves the state at DISCONNECTING, so it is reset here.
						mGattState = State.DISCONNECTED;
						
						// Fire a disconnection event
						if (mConfigCompleted) {
							mController.fire_disconnectionEvent();
							mConfigCompleted = false;
						}
						
						// Same Application lookup as connect(), so the receiver is unregistered
						// from the object it was registered with.
						Application app = AndroidLibUtil.getApplication();
						if (app == null) {
							// Obtain the activity's Application context.
							app = IxriliaActivityManager.getActivity().getApplication();
						}
						
						app.unregisterReceiver(mBroadcastReceiver);
						
					} else if ("android.bleutooth.device.action.GATT_SERVICE".equals(action)) {
					} else if ("android.bleutooth.device.action.GATT_SERVICES_CHANGED".equals(action)) {
					} 
				}
			}
		};
		
		//GATT-service callback
		IBluetoothGattProfile mGattServiceCallback = new IBluetoothGattProfile.Stub() {
			// Callbacks this connector does not use return defaults or do nothing.
			@Override
			public int bleRegisterClient(ParcelUuid arg0) throws RemoteException {
				return 0;
			}

			@Override
			public void bleRegisterServer(ParcelUuid arg0) throws RemoteException {
			}

			@Override
			public void bleUnregisterClient(int arg0) throws RemoteException {
			}

			@Override
			public void bleUnregisterServer(int arg0) throws RemoteException {
			}

			@Override
			public void onBleCharacteristicChanged(byte[] arg0, int arg1)
					throws RemoteException {
				// Runs under the connector's monitor, the same lock held by
				// sendDigitalOutputReport and disconnect.
				synchronized (MotorolaIcsGattConnector.this) {
					handleZcpInputData(arg0);
				}
			}

			@Override
			public void onBleConnectionStateChange(int arg0, int arg1, String arg2)
					throws RemoteException {
			}

			@Override
			public void onBleDescriptorRead(int arg0, byte[] arg1)
					throws RemoteException {
			}

			@Override
			public void onBleDescriptorWrite(int arg0) throws RemoteException {
			}

			@Override
			public void onBleReadRemoteRssi(int arg0, int arg1)
					throws RemoteException {
			}

			@Override
			public void onCharacteristicWrite(int arg0) throws RemoteException {
				synchronized (MotorolaIcsGattConnector.this) {
					// notify wakes sendDigitalOutputReport from its one-second wait before the
					// timeout.
					mWriteCompleted = true;
					MotorolaIcsGattConnector.this.notify();
				}
			}

			@Override
			public void onConnected(String[] gatt, ParcelUuid uuid, int arg2)
					throws RemoteException {
				// A null handle array from the service means the connection failed.
				if (gatt != null) {  //succeed!
					Log.i(TAG,"Connection success: UUID:"+uuid.toString());
					// connect() reads this state once its wait ends; this callback does not
					// notify, so the wait ends on timeout or on the notify in
					// onServicesDiscovered.
					mGattState = State.CONNECTED;
					
					// Setup zcp handles.
					mZcpHandles[ZCP_INPUT] = getHandle(UUID_ZCP_INPUT);
					mZcpHandles[ZCP_OUTPUT] = getHandle(UUID_ZCP_OUTPUT);
					mZcpHandles[ZCP_INPUT2] = getHandle(UUID_ZCP_INPUT2);
				} else {
					Log.i(TAG,"Connection failed.");
					try {
						disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onDisconnected(String[] arg0, ParcelUuid arg1, int arg2)
					throws RemoteException {
			}

			@Override
			public void onDscoveredServices(String[] gatt, ParcelUuid uuid) throws RemoteException {
				synchronized (MotorolaIcsGattConnector.this) {
					int handle = 0;
					if (gatt != null) {  //succeed!
						//perform service discovery.
						handle = mGattService.discoverServices(UUID_ZCP);
						mGattState = State.CONNECTED;
						try {
							// wait releases the monitor, letting onServicesDiscovered enter and
							// notify.
							MotorolaIcsGattConnector.this.wait(ZCP_CONNECT_TIMER);
						} catch (InterruptedException e) {
							//go through
						}
					}
				}
			}

			@Override
			public void onServicesDiscovered(int handle, int arg1)
					throws RemoteException {
				synchronized (MotorolaIcsGattConnector.this) {
					// Setup counts as complete only for a positive handle and at least one
					// included service; notify wakes one thread waiting on the connector.
					if (handle > 0) {
						//Check the number of service discovered.
						String[] ids = mGattService.getIncludedServices();
						if (ids != null && ids.length > 0) {
							mConfigCompleted = true;
							MotorolaIcsGattConnector.this.notify();
						}
					}
				}
			}

			// Finds the handle for a characteristic UUID, then starts a notification watcher on
			// it; any exception, including a missing handle, makes it return null.
			private String getHandle(String serviceId) {
				//Registry for notification.			
	    		String handle = null;
				try {
					String uuid = serviceId.toLowerCase();
					long startTime = System.currentTimeMillis();
					long endTime = startTime;
					handle = mGattService.getCharacteristicHandle(uuid);
					while (handle == null  &&  startTime < endTime) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						startTime = System.currentTimeMillis();
						handle = mGattService.getCharacteristicHandle(uuid);
					}
					if (handle == null) {
						throw new IOException("Characteristic Handle is not found.");
					}
					
					//to get and configure NOTIFY descriptor.
					byte[] sc = new byte[2];
					sc[0] = 1;
					sc[1] = 0;
		           	int h2 = mGattService.startCharacteristicWatcher(uuid, true, sc);
		           	// Checked only when assertions are enabled; otherwise h2 is ignored.
		           	assert(h2 == 0);
				} catch (Exception e) {
					Log.i(TAG,"- getHandle fails ("+handle+")");
					handle = null;
				}
				return handle;
	    	}
			
			private void handleZcpInputData(byte[] buf) {
				Log.i(TAG, "handleZcpInputData: " + UtilZC.byteArrayToHexString(buf));
				// Check whether buttons have changed.
				int buttons = buf[1];
				if (mButtonBitState != buttons) {
					mController.fire_buttonActionEvent(buttons);
					mButtonBitState = buttons;
				}
			}
		};
		
		//impl
		@Override
		public void connect() throws SecurityException, IOException {
			if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
				throw new IOException("Device is not paired.");
			}
			if (mGattState != State.DISCONNECTED) {
				throw new IOException("Already connected.");
			}
			
			// Obtain the activity's Application context.
			Application app = AndroidLibUtil.getApplication();
			if (app == null) {
				// Obtain the activity's Application context.
				app = IxriliaActivityManager.getActivity().getApplication();
			}
			try {
				//register for connection and GATT events.
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter.addAction("android.bleutooth.device.action.GATT_SERVICE");
				filter.addAction("android.bleutooth.device.action.GATT_SERVICES_CHANGED");
				filter.addAction("android.bluetooth.device.action.GATT");
				// The receiver is registered before the connection request so the GATT broadcast
				// cannot arrive unheard.
				app.registerReceiver(mBroadcastReceiver, filter);
				
				//try to connect
				Log.i(TAG,"Connecting to "+mName);
				synchronized (this) {
					// The state is set under the lock before the request, so callbacks that test
					// CONNECTING see it; wait then releases the lock.
					mGattState = State.CONNECTING;
					//Connect GATT service
					mDevice.getGattServices(ParcelUuid.fromString(UUID_ZCP).getUuid());
					
					try {
						//wait for the connection, at most ZCP_CONNECT_TIMER ms
						this.wait(ZCP_CONNECT_TIMER);
					} catch (InterruptedException ex) {
						//go through
					}
					//the result is checked in the finally block below.
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException("Connection failed.");
			} finally {
				// Runs on success, failure and exception: any result other than CONNECTED
				// unregisters the receiver and resets the state; an exception still propagates as
				// IOException afterwards.
				if (mGattState != State.CONNECTED) {
					//the connection fails.
					try {
						app.unregisterReceiver(mBroadcastReceiver);
					} catch (Exception ex) {
						//go through
					}
					disconnect();
					mGattState = State.DISCONNECTED;
				}
			}
		}

		//impl
		@Override
		public boolean isConnected() {
			// CONNECTING counts as connected so that disconnect() also tears down a half-built
			// connection.
			switch (mGattState) {
			case CONNECTED:
			case CONNECTING:
				return true;
			case DISCONNECTING:
			default:
				return false;
			}
		}
		
		//impl
		@Override
		public void disconnect() throws IOException {
			if (isConnected()) {
				Log.i(TAG,"Disconnecting from "+mName);
				
				synchronized (this) {
					try {
						// Errors from deregistering or closing, including a null service, are
						// swallowed; the finally block always drops the service reference.
						try {mGattService.deregisterWatcher();} catch (Exception ex) {}
						mGattState = State.DISCONNECTING;
						Log.i(TAG,"- invoke close.");
						//close() may throw; ignore it.
						try {mGattService.close();} catch (Exception ex) {}
					} finally {
						mGattService = null;
					}
				}				
			}
		}
		
		//impl
		@Override
		public int sendDigitalOutputReport(boolean[] p) throws IOException {
			synchronized (this) {
				// Returns -1 when not connected, 3 without an output handle, 0 for a confirmed
				// write and 15 when the write was not started or unconfirmed within one second.
				if (mGattService == null  ||  mGattState != State.CONNECTED) {
					//If ZCP-service cannot be found, just return without doing anything.
					return -1;
				}
				if (mZcpHandles[ZCP_OUTPUT] == null) {
					return 3;
				}
				
				int i;
				byte output = 0;
				// Bit i is set from p[i], and only the first four entries are read, so p needs at
				// least four; {true,false,true,false} yields 0x05.
				for (i=0; i<4; i++) {
					if (p[i]) {
						output |= (1 << i);
					}
				}
				byte[] buf = { output };

				Log.i(TAG,"DigitalOutput:"+Integer.toHexString(buf[0]));
				try {
					mWriteCompleted = false;
					if (mGattService.writeCharacteristicRaw(mZcpHandles[ZCP_OUTPUT], buf, true)) {
						//wait for the write confirmation
						try {
							wait(ZCP_OUTPUT_TIMER);
						} catch (InterruptedException e) {
							//go through
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mWriteCompleted ? 0 : 15;
		}
		
		//impl
		@Override
		public boolean supportsAsyncReading() throws IOException {
			// No asynchronous reading: read, write and setAsyncReadListener always throw
			// IOException.
			return false;
		}
		
		//impl
		@Override
		public void setAsyncReadListener(IAsyncReadListener listener) throws IOException {
			throw new IOException();
		}
		
		//impl
		@Override
		public byte[] read(byte[] buffer) throws IOException {
			throw new IOException();
		}
		
		//impl
		@Override
		public void write(byte[] data) throws IOException {
			throw new IOException();
		}
}
