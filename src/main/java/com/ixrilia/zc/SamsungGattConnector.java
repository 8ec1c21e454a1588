/*
 * Connects to a Bluetooth LE button controller through the LE client profile classes, turns its
 * input characteristic notifications into button press and release events on a Controller, and
 * writes a four-bit digital output. connect() registers a broadcast receiver, starts bonding or
 * connecting, then blocks on this object's monitor for up to ten seconds. The receiver moves the
 * handshake on, from bond change to link connect to characteristic discovery, then builds a
 * Configuration and wakes the waiter once mState is CONNECTED. The profile callbacks rebroadcast
 * their events as intents that the receiver handles, so mState, mZcpHandles and mButtonBitState
 * are shared by the calling thread, the receiver and the watcher callbacks. Disconnect and
 * ACL-loss intents tear down the watcher, the profile and the receiver.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.bluetoothle.BluetoothLEClientChar;
import com.samsung.bluetoothle.BluetoothLEClientProfile;
import com.samsung.bluetoothle.BluetoothLEClientService;
import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.util.ArrayList;

class SamsungGattConnector extends EventAdapter
{
    static String TAG = SamsungGattConnector.class.getSimpleName();

    /**
     * Lifecycle of one connection; isConnected() counts both CONNECTING and CONNECTED as
     * connected.
     */
    enum State {DISCONNECTED,CONNECTING,CONNECTED,DISCONNECTING};

    // GUID information for GATT Server

    // IxriliaJM-1
    private static final String UUID_ZCP               = "";
    /**
     * Each characteristic UUID is also the value stored in mZcpHandles when discovery does not
     * find that characteristic, so comparing a handle with its UUID tells whether it was found.
     */
    private static final String UUID_ZCP_INPUT         = "";
    private static final String UUID_ZCP_OUTPUT        = "";
    private static final String UUID_ZCP_INPUT2        = "";

    /**
     * Indexes into mZcpHandles.
     */
    private static final int ZCP_INPUT = 0;
    private static final int ZCP_OUTPUT = 1;
    private static final int ZCP_INPUT2 = 2;
    /**
     * Characteristic paths filled in by onDiscoverCharacteristics; entries stay null until the
     * first discovery.
     */
    String[] mZcpHandles = new String[3];

    /**
     * Wait limits in milliseconds: one for the whole connect handshake, one for each output write
     * to be acknowledged.
     */
    private static final int ZCP_CONNECT_TIMER = 10000;
    private static final int ZCP_OUTPUT_TIMER = 1000;

    /**
     * Set once notifications and the watcher are registered; teardown checks it before
     * unregistering the watcher and sending the disconnection event.
     */
    boolean             mConfigCompleted;
    /**
     * Cleared before each output write and set by onWriteCharValue; sendDigitalOutputReport reads
     * it after its wait to tell an acknowledged write from a timeout.
     */
    private boolean     mDidWrite;

    State               mState = State.DISCONNECTED;
    BluetoothDevice     mDevice;
    private String      mUri;
    private String      mName;
    Controller          mController;
    /**
     * Last decoded button mask; each new notification is compared with it bit by bit, and it is
     * reset to 0 when a connection completes.
     */
    int                 mButtonBitState;

    /**
     * Created in connect() and used by the receiver and by the LE connect and disconnect helpers.
     */
    LEClientProfile     mLeprofile = null;

    SamsungGattConnector(BluetoothDevice dev, String uri, String name)
    {
        // Only devices whose getDeviceType() returns 1 are accepted; any other type makes
        // construction fail with a RuntimeException.
        if (dev.getDeviceType() != 1) {
            Log.d(TAG, "DevicType = " + dev.getDeviceType() + " not LE Device");
            throw new RuntimeException();
        }

        mDevice = dev;
        mUri = uri;
        mName = name;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public String getUri() throws IOException
    {
        return mUri;
    }


    @Override
    public void connect() throws SecurityException, IOException
    {
        // Only allowed from DISCONNECTED; a connection that is connecting, connected or
        // disconnecting makes this throw.
        if (mState != State.DISCONNECTED) {
            throw new IOException("Already connected.");
        }

        Application app = AndroidLibUtil.getApplication();

        // Falls back to the current activity's application when the library has no stored
        // application.
        if (app == null) {
            app = IxriliaActivityManager.getActivity().getApplication();
        }

        // When the calling thread has no Looper, the profile is built on the main thread instead,
        // and this thread polls a flag until that has run.
        if (Looper.myLooper() == null) {
            // creates the Profile on the main thread
            final Looper mainLooper = Looper.getMainLooper();
            final Handler mainHandler = new Handler(mainLooper);

            class Result {
                public boolean ready;
            }
            final Result result = new Result();
            final Application _app = app;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLeprofile = new LEClientProfile(_app);
                    result.ready = true;
                }
            });
            try {
				int timeout = 1000; // 10 seconds
				// Polls every 10 ms for at most 1000 rounds, about ten seconds, and then throws a
				// RuntimeException if the posted task has not run.
				while (!result.ready && timeout-- > 0)
					Thread.sleep(10);

	            if (!result.ready)
	            	throw new RuntimeException("timeout");
	        } catch (InterruptedException ex) {
	            throw new RuntimeException(ex);
	        }
        } else {
            // The calling thread already has a Looper, so the profile is built here directly.
            mLeprofile = new LEClientProfile(app);
        }

        try {
            // Listens for the platform bond-state and ACL-disconnect actions and for the three
            // private actions that LEClientProfile rebroadcasts.
            IntentFilter intentf = new IntentFilter();
            intentf.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            intentf.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentf.addAction("com.ixrilia.zc.SamsungGattConnector.action.connected");
            intentf.addAction("com.ixrilia.zc.SamsungGattConnector.action.disconnected");
            intentf.addAction("com.ixrilia.zc.SamsungGattConnector.action.charrefresh");
            app.registerReceiver(mBroadcastReceiver, intentf);

            Log.i(TAG, "Connecting to " + mName);

            // The state change and the wait share the monitor that the receiver's charrefresh
            // branch notifies; wait() releases it so that branch can take it.
            synchronized(this) {
                mState = State.CONNECTING;

                // With no bond, bonding is started and the BOND_STATE_CHANGED intent connects
                // later; with a bond, the LE connect starts now. BOND_BONDING matches neither
                // case, so nothing starts here and the bond-change intent takes over.
                switch (mDevice.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    Log.i(TAG,"BOND_NONE state");
                    mDevice.createBond();
                    break;

                case BluetoothDevice.BOND_BONDED:
                    Log.i(TAG,"BOND_BONDED state");
                    connectLEDevice();
                    break;
                }

                try {
                    // Returns after 10000 ms, on a notifyAll from the charrefresh branch or
                    // onWriteCharValue, or early on an interrupt, so the state is checked next
                    // rather than assumed.
                    wait(ZCP_CONNECT_TIMER);
                } catch (InterruptedException e) {
                }
                // Any state other than CONNECTED counts as a timeout here, including a
                // DISCONNECTED set by a disconnect intent.
                if (mState != State.CONNECTED) {
                    throw new IOException("Connection timed out.");
                }
            }

        } catch (Exception e) {
            // Every failure, the timeout included, is reported to the caller as a single
            // "Connection failed." IOException.
            e.printStackTrace();
            throw new IOException("Connection failed.");
        } finally {
            // On every path that did not reach CONNECTED this unregisters the receiver, ignoring
            // errors, and asks the device to disconnect. It then forces DISCONNECTED over the
            // DISCONNECTING that disconnect() sets, so a new connect() is allowed.
            if (mState != State.CONNECTED) {
                try {
                    app.unregisterReceiver(mBroadcastReceiver);
                } catch (Exception e) {
                }
                disconnect();
                mState = State.DISCONNECTED;
            }
        }
    }

    @Override
    public byte[] read(byte[] data) throws IOException
    {
        // Byte-level reading and writing are not supported here; both always throw.
        throw new IOException();
    }

    @Override
    public void write(byte[] data) throws IOException{
        throw new IOException();
    }

    @Override
    public boolean isConnected()
    {
        // CONNECTING counts as connected so that disconnect() can also abort a connection that is
        // still in progress.
        boolean result = false;
        switch (mState) {
        case CONNECTING:
        case CONNECTED:
            result = true;
        }
        return result;
    }

    @Override
    public void disconnect() throws IOException {

        // Acts only in CONNECTING or CONNECTED. DISCONNECTING makes the receiver ignore later
        // connected and charrefresh events, and DISCONNECTED is set when the disconnect intents
        // arrive. Any exception is swallowed.
        if (isConnected()) {
            try {
                Log.i(TAG,"Disconnecting from " + mName);
                mState = State.DISCONNECTING;
                disconnectLEDevice();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean supportsAsyncReading() throws IOException {
        // No asynchronous reading; input arrives only as button events on the Controller, and
        // setAsyncReadListener always throws.
        return false;
    }

    @Override
    public void setAsyncReadListener(IAsyncReadListener listener) throws IOException {
        throw new IOException();
    }

    @Override
    void setController(Controller controller) {
        mController = controller;
    }


    /*
     * BluetoothLEClientWatcher Service
     */
    class LEClientService extends BluetoothLEClientService {
        public static final String TAG = "LEClientService";

        /**
         * One watcher service per profile; the profile uses it to look up characteristics and to
         * register for notifications.
         */
        public LEClientService() {
            super("");
            Log.d(TAG, "LEClientService");
        }

        /**
         * Handles notifications from either input characteristic, decodes the value into a bit
         * mask and fires an event for each bit that changed since the last notification. Paths
         * matching neither input are logged and dropped.
         */
        public void onWatcherValueChanged(BluetoothLEClientChar bluetoothleclientchar) {
            int buttonBitState = 0;
            int shiftedValue = 0;
            int shiftCount;

            if(mZcpHandles[0].equals(bluetoothleclientchar.getCharPath()) || mZcpHandles[2].equals(bluetoothleclientchar.getCharPath())) {
                byte[] data = bluetoothleclientchar.getCharVaule();
                shiftCount = 0;
                // The value is ASCII hex text, two characters per byte, lowest byte first: "0A01"
                // gives 0x0A at shift 0 plus 0x01 at shift 8, which is 0x10A. An odd trailing
                // character is skipped, and a fifth pair lands on the low bits again, since Java
                // uses only the low five bits of an int shift count.
                for(int i = 0; i+1 < data.length; shiftCount = shiftCount + 8) {
                    String strNum = new String(data, i, 2);
                    buttonBitState += Integer.parseInt(strNum, 16) << shiftCount;
                    i = i + 2;
                }

                Log.i(TAG, "onWatcherValueChanged   Value = 0x" + Integer.toHexString(buttonBitState));

                // Edge detection over all 32 bits: with a previous mask of 0x1 and a new one of
                // 0x2, bit 0 fires released and bit 1 fires pressed; bits that did not change fire
                // nothing.
                for (int bit = 0; bit < 32; bit++) {
                    shiftedValue = 1 << bit;
                    if ((shiftedValue & buttonBitState) != 0 && 
                        (shiftedValue & mButtonBitState) == 0) {
                        mController.fire_buttonPressed(bit);
                    }
                    else if ((shiftedValue & buttonBitState) == 0 && 
                             (shiftedValue & mButtonBitState) != 0) {
                        mController.fire_buttonReleased(bit);
                    }
                }
                // Saved only after every event has fired, so the next notification compares
                // against this one.
                mButtonBitState = buttonBitState;
            } else {
                Log.e(TAG, "Input Path=" + bluetoothleclientchar.getCharPath()+" is invalid." );
            }
        }

        /**
         * Write-acknowledge callback; it sets the flag under the outer monitor and wakes
         * sendDigitalOutputReport from its wait.
         */
        public void onWriteCharValue(BluetoothLEClientChar bluetoothleclientchar,String value) {
            
            synchronized(SamsungGattConnector.this) {
                mDidWrite = true;
                SamsungGattConnector.this.notifyAll();
            }
        }

    }

    /*
     * BluetoothLEClientProfile
     */
    class LEClientProfile extends BluetoothLEClientProfile {

        private static final String TAG = "LEClientProfile";
        /**
         * One service serves every lookup in this profile and is the only one registered, by the
         * constructor below.
         */
        private LEClientService jm1Service = new LEClientService();
        private Context _context;
        // Registers the watcher service with this profile
        public LEClientProfile(Context context) {

            super(context);

            _context = context;

            Log.d(TAG, "LEClientProfile");

            ArrayList<BluetoothLEClientService> watcherservices = new ArrayList<BluetoothLEClientService>();
            watcherservices.add(jm1Service);
            // Registers the single watcher service with the profile as soon as the profile is
            // built.
            registerLEProfile(watcherservices);
        }

        // Callback to be notified of Characteristics of connected device
        public void onDiscoverCharacteristics(BluetoothDevice device) {
            // Records the path of each characteristic found, or the UUID when it is missing, and
            // then broadcasts charrefresh so the receiver picks the model from these entries. The
            // first input is looked up on the callback's device, the other two on mDevice.
            Log.d(TAG, "onDiscoverCharacteristics");
            BluetoothLEClientChar inbc;
            BluetoothLEClientChar outbc;
            BluetoothLEClientChar inbc2;

            inbc = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT);
            outbc = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_OUTPUT);
            inbc2 = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_INPUT2);

            if (inbc != null) {
                mZcpHandles[ZCP_INPUT] = inbc.getCharPath();
            } else {
                mZcpHandles[ZCP_INPUT] = UUID_ZCP_INPUT;
                Log.i(TAG, "Input Path is null");
            }

            if (outbc != null) {
                mZcpHandles[ZCP_OUTPUT] = outbc.getCharPath();
            } else {
                mZcpHandles[ZCP_OUTPUT] = UUID_ZCP_OUTPUT;
                Log.i(TAG, "Output Path is null");
            }

            if (inbc2 != null) {
                mZcpHandles[ZCP_INPUT2] = inbc2.getCharPath();
            } else {
                mZcpHandles[ZCP_INPUT2] = UUID_ZCP_INPUT2;
                Log.i(TAG, "Input2 Path is null");
            }

            // Rebroadcast so the configuration step runs in the receiver, which checks the device
            // address and mState.
            Intent intent = new Intent();
            intent.setAction("com.ixrilia.zc.SamsungGattConnector.action.charrefresh");
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(intent);
        }

        // Called when LE device is connected
        @Override
        public void onLEDeviceConnected(BluetoothDevice device) {
            // Rebroadcast so the receiver starts characteristic discovery, but only while
            // CONNECTING.
            super.onLEDeviceConnected(device);
            Log.d(TAG, "onLEDeviceConnected");
            Intent intent = new Intent();
            intent.setAction("com.ixrilia.zc.SamsungGattConnector.action.connected");
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(intent);
        }

        // Called when LE device is disconnected
        @Override
        public void onLEDeviceDisconnected(BluetoothDevice device) {
            // Rebroadcast so the receiver runs the same teardown as for an ACL disconnect.
            super.onLEDeviceDisconnected(device);
            Log.d(TAG, "onLEDeviceDisconnected");
            Intent intent = new Intent();
            intent.setAction("com.ixrilia.zc.SamsungGattConnector.action.disconnected");
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(intent);
        }

        // Write Client Config Descriptor for Ixrilia JM-1
        public void writeClientConfigDesc(BluetoothDevice device) {
            // Sets and writes the client configuration descriptor on each input characteristic the
            // device has; a missing characteristic is skipped without logging.
            BluetoothLEClientChar bluetoothleclientchar = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT);
            if (bluetoothleclientchar != null) {
                byte[] configValue = {};
                bluetoothleclientchar.setClientConfigDesc(configValue);
                jm1Service.writeClientConfigDesc(bluetoothleclientchar);
            }

            BluetoothLEClientChar bluetoothleclientchar2 = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT2);
            if (bluetoothleclientchar2 != null) {
                byte[] configValue2 = {};
                bluetoothleclientchar2.setClientConfigDesc(configValue2);
                jm1Service.writeClientConfigDesc(bluetoothleclientchar2);
            }
        }

        // register Watcher
        public void registerWatcher() {
            // A failed registration is only logged; the connection still goes on to CONNECTED.
            if(!jm1Service.registerWatcher())
            {
             Log.e(TAG, "regsiterWtacher() return false!!!!");
            }
        }

        // unregister Watcher
        public void unregisterWatcher() {
            if(!jm1Service.unregisterWatcher())
            {
             Log.e(TAG, "unregsiterWtacher() return false!!!!");
            }
        }

        // write Char
        public void writeChar(byte value) {
            // Looks the output characteristic up again on each call. When it is missing nothing is
            // written, so no acknowledge arrives and the caller's wait runs to its timeout.
            BluetoothLEClientChar outbc = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_OUTPUT);
            if (outbc != null) {
                byte[] outValue = {value};

                outbc.setCharValue(outValue);

                int writeType = 1;
                jm1Service.writeCharValue(outbc, writeType);
            } else {
                Log.i(TAG, "BluetoothLEClientChar outbc is null");
            }
        }

    } // end LEClientProfile

    /**
     * Every branch compares the intent's device address with mDevice, so events for other devices
     * are ignored.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bond changes matter only while CONNECTING: a lost bond is requested again, a
            // completed bond starts the LE connect, and BOND_BONDING is ignored.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);     
                if (device.getAddress().equals(mDevice.getAddress())) {
                   if (mState == State.CONNECTING) {
                      Log.i(TAG,"Bond State Changed = " + device.getBondState() + " device addr=" + device.getAddress() + 
                            " name=" + device.getName() + " service=" + device.getRemoteServicePaths());
                      switch (device.getBondState()) {
                      case BluetoothDevice.BOND_NONE:
                          Log.i(TAG,"BOND_NONE state");
                          device.createBond();
                          break;

                      case BluetoothDevice.BOND_BONDED:
                          Log.i(TAG,"BOND_BONDED state");
                          connectLEDevice();
                          break;
                      }
                   }
                }
            } else if ("com.ixrilia.zc.SamsungGattConnector.action.connected".equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().equals(mDevice.getAddress())) {
                   // A link that comes up after disconnect() set DISCONNECTING is ignored, so no
                   // discovery starts.
                   if (mState == State.CONNECTING) {
                      Log.i(TAG,"Connected!!");
                      mLeprofile.discoverCharacteristics(device);  // LEClientProfile function
                   } else {
                      Log.i(TAG,"Igonre connected");
                   }
                }
            } else if ("com.ixrilia.zc.SamsungGattConnector.action.disconnected".equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Teardown drops the bond, stops the watcher and tells the Controller only when
                // configuration had completed, unregisters the profile, marks DISCONNECTED and
                // unregisters this receiver.
                if (device.getAddress().equals(mDevice.getAddress())) {
                   Log.i(TAG,"Disconnected!!");
                   device.removeBond();
                   if (mConfigCompleted) {
                      mLeprofile.unregisterWatcher(); // LEClientProfile function
                      mController.fire_disconnectionEvent();
                      mConfigCompleted = false;
                   }
                   if (mLeprofile != null) {
                      mLeprofile.unregisterLEProfile(); // LEClientProfile function
                   }
                   mState = State.DISCONNECTED;

                   Application app = AndroidLibUtil.getApplication();
                   if (app == null) {
                       app = IxriliaActivityManager.getActivity().getApplication();
                   }
                   app.unregisterReceiver(mBroadcastReceiver);
                   Log.i(TAG, "++++ Connection Disconnected ++++"); 
                }
            } else if ("com.ixrilia.zc.SamsungGattConnector.action.charrefresh".equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().equals(mDevice.getAddress())) {
                    // Configuration runs only while CONNECTING; a late refresh after disconnect or
                    // after completion is ignored.
                    if (mState == State.CONNECTING) {
                        Log.i(TAG,"Char refresh!!");
                        Configuration config = new Configuration();
                        // The model is chosen by which input characteristic was found; the first
                        // input wins when both are present.
                        if(!mZcpHandles[ZCP_INPUT].equals(UUID_ZCP_INPUT)) {
                            Log.d(TAG,UUID_ZCP_INPUT);
                            config.setModelName(UUID_ZCP_INPUT);
                            config.setPlatformId(10);
                            config.setModelId(0);
                            config.setFirmwareVersionMajor(1);
                            config.setFirmwareVersionMinor(0);
                            config.setFirmwareVersionRevision(0);
                            // Six buttons labelled "1" to "6", mapped to consecutive game actions
                            // 188 to 193.
                            config.setButtonCount(6);

                            config.setButtonGameAction(0, 188);
                            config.setButtonGameAction(1, 189);
                            config.setButtonGameAction(2, 190);
                            config.setButtonGameAction(3, 191);
                            config.setButtonGameAction(4, 192);
                            config.setButtonGameAction(5, 193);

                            config.setButtonLabel(0, "1");
                            config.setButtonLabel(1, "2");
                            config.setButtonLabel(2, "3");
                            config.setButtonLabel(3, "4");
                            config.setButtonLabel(4, "5");
                            config.setButtonLabel(5, "6");

                        } else if (!mZcpHandles[ZCP_INPUT2].equals(UUID_ZCP_INPUT2)) {
                            Log.d(TAG,UUID_ZCP_INPUT2);
                            config.setModelName(UUID_ZCP_INPUT2);
                            config.setPlatformId(10);
                            config.setModelId(1);
                            config.setFirmwareVersionMajor(1);
                            config.setFirmwareVersionMinor(0);
                            config.setFirmwareVersionRevision(0);
                            // Ten buttons labelled "1" to "10", mapped to consecutive game actions
                            // 188 to 197.
                            config.setButtonCount(10);

                            config.setButtonGameAction(0, 188);
                            config.setButtonGameAction(1, 189);
                            config.setButtonGameAction(2, 190);
                            config.setButtonGameAction(3, 191);
                            config.setButtonGameAction(4, 192);
                            config.setButtonGameAction(5, 193);
                            config.setButtonGameAction(6, 194);
                            config.setButtonGameAction(7, 195);
                            config.setButtonGameAction(8, 196);
                            config.setButtonGameAction(9, 197);

                            config.setButtonLabel(0, "1");
                            config.setButtonLabel(1, "2");
                            config.setButtonLabel(2, "3");
                            config.setButtonLabel(3, "4");
                            config.setButtonLabel(4, "5");
                            config.setButtonLabel(5, "6");
                            config.setButtonLabel(6, "7");
                            config.setButtonLabel(7, "8");
                            config.setButtonLabel(8, "9");
                            config.setButtonLabel(9, "10");

                        } else {
                            // Neither input was found: this returns without notifying, so
                            // connect() times out and tears down.
                            Log.i(TAG,"TYPE unknown");
                            return;
                        }

                        try {
                            // Holds the receiver's thread for two seconds before notifications are
                            // configured; this time counts against connect()'s ten-second limit.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }

                        // The descriptors are written first, then the watcher is registered, and
                        // both happen before the Controller hears of the connection.
                        mLeprofile.writeClientConfigDesc(device);      // LEClientProfile function
                        mLeprofile.registerWatcher();                  // LEClientProfile function

                        mController.setConfiguration(config); // store config for further queries
                        // notify listeners we got a new config
                        mController.fire_connectionEvent(config);
                        // Starting from an empty mask means the first notification reports every
                        // set bit as a press.
                        mButtonBitState = 0;
                        mConfigCompleted = true;
                        // CONNECTED is set before the notifyAll, so the woken connect() passes its
                        // state check; notifyAll needs this object's monitor.
                        mState = State.CONNECTED;
                        Log.i(TAG, "++++ Connection established ++++");
                        synchronized (SamsungGattConnector.this) {
                            SamsungGattConnector.this.notifyAll();
                        }
                    } else {
                       Log.i(TAG,"Ignore Char refresh");
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Link loss runs the same teardown as a profile disconnect and reaches the
                // Controller the same way.
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().equals(mDevice.getAddress())) {
                   Log.i(TAG,"Unexpected Disconnected!!");
                   device.removeBond();
                   if (mConfigCompleted) {
                      mLeprofile.unregisterWatcher(); // LEClientProfile function
                      mController.fire_disconnectionEvent();
                      mConfigCompleted = false;
                   }
                   if (mLeprofile != null) {
                      mLeprofile.unregisterLEProfile(); // LEClientProfile function
                   }
                   mState = State.DISCONNECTED;

                   Application app = AndroidLibUtil.getApplication();
                   if (app == null) {
                       app = IxriliaActivityManager.getActivity().getApplication();
                   }
                   app.unregisterReceiver(mBroadcastReceiver);
                   Log.i(TAG, "++++ Connection Unexpected Disconnected ++++");
                }
            }
        } // end onReceive
    };     // end mBroadcastReceiver

    /*
     * Connect LE Device
     *
     */
    synchronized void connectLEDevice() {
        // Connects only when isLEDeviceConnected() reports true; otherwise, or when the connect
        // call fails, the bond is removed. Success arrives later as onLEDeviceConnected.
        Log.i(TAG, "Connect device name=" + mDevice.getName() + ", addr="+mDevice.getAddress());
        mLeprofile.setRemoteDevice(mDevice);
        if (mDevice.isLEDeviceConnected()) {
            if(mLeprofile.connectLEDevice(mDevice)) {
               Log.i(TAG, "connect successful");
            } else {
               Log.i(TAG, "connect failed");
               mDevice.removeBond();
            }
        } else {
            Log.i(TAG, "isLEDeviceConnected is false");
            mDevice.removeBond();
        } 
    }

    synchronized void disconnectLEDevice() {
        // Does nothing until the profile and device exist. Besides disconnecting it drops the
        // bond, and the disconnected callback finishes the teardown.
        if (mLeprofile != null && mDevice != null) {
            Log.i(TAG, "Disconnect device name=" + mDevice.getName() + ", addr="+mDevice.getAddress());
            mLeprofile.disconnectLEDevice(mDevice);
            mDevice.removeBond();
        } 
    }

    @Override
    public int sendDigitalOutputReport(boolean[] outs) throws IOException {
    	synchronized(this) {
            // Returns -1 when not CONNECTED and 3 when discovery found no output characteristic;
            // neither case writes.
            if (mState != State.CONNECTED) {
                return -1; 
            }
            if (mZcpHandles[ZCP_OUTPUT].equals(UUID_ZCP_OUTPUT)) {
                return 3;           
            }

            byte outvalue = 0;;
            // Packs the first four flags into the low bits: {true,false,true,false} gives 0b0101,
            // which is 5. outs needs at least four elements, or an ArrayIndexOutOfBoundsException
            // is thrown.
            for (int bit = 0; bit < 4; bit++) {
                if (outs[bit]) {
                    outvalue |= (1<<bit);
                }
            }
            try {
	            Log.i(TAG, "OUT:" + Integer.toHexString(outvalue));
	            // Cleared before the write so an earlier acknowledge cannot count for this one;
	            // the wait releases the monitor so onWriteCharValue can set it.
	            mDidWrite = false;
                mLeprofile.writeChar(outvalue);
                try {
                   wait(ZCP_OUTPUT_TIMER);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while writing returns 15, the same code as a missing acknowledge.
                return 15;
            }
    	}
    	    	
        // No acknowledge within ZCP_OUTPUT_TIMER gives 15; an acknowledged write gives 0.
        if ( mDidWrite == false) {
            Log.e(TAG, "sendDigitalOutputReport: timeout");
            return 15; 
        }
        return 0;
    }
}
