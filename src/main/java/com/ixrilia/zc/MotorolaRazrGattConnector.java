/*
 * Connects to a bonded Bluetooth LE peripheral through the BluetoothGatt service and turns its
 * GATT traffic into controller events. connect() registers a broadcast receiver, looks for the ZCP
 * primary service, starts a GATT connection and blocks on the connector's monitor for up to ten
 * seconds. The receiver drives the handshake: after GATT_CONNECTED it requests characteristics,
 * maps their UUIDs to handles in mZcpHandles, writes notification descriptors, builds a
 * Configuration, sets CONNECTED and wakes connect(). mGattServiceCallback turns input reports into
 * button press and release events, and sendDigitalOutputReport writes the output handle.
 * mGattState, mGattService and mZcpHandles are shared by the calling thread, the receiver and the
 * GATT callbacks.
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
import android.os.RemoteException;
import android.util.Log;

import com.motorola.bluetoothle.BluetoothGatt;
import com.motorola.bluetoothle.IBluetoothGattCallback;
import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;

class MotorolaRazrGattConnector extends EventAdapter {

  /**
   * Service UUID, matched case-insensitively against the primary service list in connect() and
   * passed to every GATT call.
   */
  static private final String UUID_ZCP         = "5f860120-3f99-11e2-9eac-0002a5d5c51b";
  /**
   * Characteristic UUIDs, compared case-sensitively with equals() against the UUIDs in the
   * GATT_CHARACTERISTICS_GET broadcast.
   */
  static private final String UUID_ZCP_INPUT   = "0000de01-0000-1000-8000-00805f9b34fb";
  static private final String UUID_ZCP_INPUT2  = "0000de05-0000-1000-8000-00805f9b34fb";
  static private final String UUID_ZCP_OUTPUT  = "0000de02-0000-1000-8000-00805f9b34fb";

  /**
   * Milliseconds that connect() waits for the receiver to finish the handshake.
   */
  static private final int ZCP_CONNECT_TIMER = 10000;
  /**
   * Indices into mZcpHandles.
   */
  static private final int ZCP_INPUT  = 0;
  static private final int ZCP_OUTPUT = 1;
  static private final int ZCP_INPUT2 = 2;

  /**
   * The constructor appends "@" and the hash code, so log lines from several connectors can be
   * told apart.
   */
  String                    TAG = "BLE";
  /**
   * Connection states
   *
   */
  enum State {
    /**
     * Idle state, the connection hasn't been established yet (or has failed) but we are ready to
     * initiate connection. This is also the state after a connection has terminated, for peers
     * on either side of the connection.
     */
    DISCONNECTED,

    /**
     * Intermediary state in which we are trying to connect to the remote peer.
     */
    CONNECTING,

    /**
     * The connection between the 2 peers is established and stable.
     */
    CONNECTED,

    /**
     * Intermediary state in which we are disconnecting the remote peer.
     */
    DISCONNECTING
  }

  /**
   * CONNECTING and CONNECTED both count as connected in isConnected(), but only CONNECTED allows
   * output writes and input configuration to complete.
   */
  State	mGattState = State.DISCONNECTED;

  /**
   * Characteristic handles by ZCP_INPUT, ZCP_OUTPUT and ZCP_INPUT2. An entry stays null until a
   * matching UUID arrives in the GATT_CHARACTERISTICS_GET broadcast.
   */
  final String mZcpHandles[] = new String[3];

  /**
   * Button bitmask from the last input report. Each new report is compared against it to find
   * presses and releases.
   */
  int mButtonBitState;

  BluetoothDevice     mDevice;
  private String      mUri;
  String              mName;
  BluetoothGatt       mGattService;
  Controller          mController;
  /**
   * Set only after a connection event has fired, so a disconnection event is fired only for
   * connections the controller was told about.
   */
  boolean             mConfigCompleted;

  /**
   * A null BluetoothClass is treated as an LE-only device. A device that is not LE-only or not
   * bonded makes construction fail with a RuntimeException.
   */
  public MotorolaRazrGattConnector(BluetoothDevice device, String uri, String name) {
    TAG = TAG + "@" + hashCode();
    boolean isLe = device.getBluetoothClass() == null;
    Log.i(TAG, "DEV-CHECK: LE=" + isLe);
    if (!isLe || device.getBondState() != BluetoothDevice.BOND_BONDED)
        throw new RuntimeException();
    mDevice = device;
    mUri    = uri;
    mName   = name;
  }

  @Override
  void setController(Controller controller) {
    mController = controller;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public String getUri() throws IOException {
    return mUri;
  }

  @Override
  public void connect() throws SecurityException, IOException {
    // Bonding is checked again because it can change after construction.
    if (mDevice.getBondState()!=BluetoothDevice.BOND_BONDED) {
      throw new IOException("Device is not paired.");
    }

    // Only DISCONNECTED is accepted. A call during CONNECTING or DISCONNECTING also fails with
    // "Already connected."
    if (mGattState!=State.DISCONNECTED)	{
      throw new IOException("Already connected.");
    }

    // Falls back to the current activity's Application when AndroidLibUtil has none. The same
    // lookup is repeated when the receiver unregisters itself.
    Application appli = AndroidLibUtil.getApplication();
    if (appli==null) {
      appli = IxriliaActivityManager.getActivity().getApplication();
    }
    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
      filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.SET_COMPLETE");
      filter.addAction("com.motorola.bluetoothle.bluetoothgatt.GET_COMPLETE");
      // The receiver is registered before any GATT call, so the GATT_CONNECTED and characteristics
      // broadcasts that follow are not missed.
      appli.registerReceiver(mBroadcastReceiver, filter);

      Log.i(TAG, "Connecting to " + mName);

      // wait() releases this monitor, so the receiver's synchronized notifyAll() can run while
      // connect() is blocked.
      synchronized (this) {
        mGattService	= new BluetoothGatt(appli);
        String[] sa = mGattService.getGattPrimaryServices(mDevice);
        if (sa!=null) {
          for (int index = 0; index < sa.length; index++) {
            Log.i(TAG, "SERVICE:"+sa[index]);
            if (sa[index].equalsIgnoreCase(UUID_ZCP)) {
              // The state must be CONNECTING before connectGatt, because the receiver ignores
              // GATT_CONNECTED and GATT_CHARACTERISTICS_GET in any other state.
              mGattState = State.CONNECTING;
              if (mGattService.connectGatt(mDevice, UUID_ZCP, mGattServiceCallback)) {
                // wait() returns after a notify or after the timer, so the state check below
                // decides the outcome. An interrupt is re-asserted, and the state is checked
                // anyway.
                try { this.wait(ZCP_CONNECT_TIMER); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                if (mGattState!=State.CONNECTED) {
                  // Thrown inside the try, so the catch below rethrows it as the generic
                  // "Connection failed."
                  throw new IOException("Connection timed out.");
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new IOException("Connection failed.");
    }
    finally	{
      // Runs on every outcome short of CONNECTED, including a missing ZCP service or connectGatt
      // returning false. disconnect() only acts from CONNECTING, and the state is then forced back
      // to DISCONNECTED.
      if (mGattState!=State.CONNECTED) {
        try { appli.unregisterReceiver(mBroadcastReceiver); } catch (Exception e) {}
        disconnect();
        mGattState = State.DISCONNECTED;
      }
    }
  }

  @Override
  public boolean isConnected() {
    // DISCONNECTING and DISCONNECTED both fall through and return false.
    boolean connected = false;
    switch (mGattState)	{
    case CONNECTING:
    case CONNECTED:
      connected = true;
    }
    return connected;
  }

  @Override
  public void disconnect() throws IOException {
    if (isConnected()) {
      Log.i(TAG, "Disconnecting from " + mName);

      synchronized (this) {
        try	{
          // DISCONNECTING is set before the GATT call so the receiver ignores later connect and
          // characteristics broadcasts. The GATT_DISCONNECTED broadcast then sets DISCONNECTED.
          mGattState = State.DISCONNECTING;
          Log.i(TAG, "- invoke close.");
          mGattService.disconnectGatt(mDevice, UUID_ZCP);
        }
        catch (Exception e) {}
        finally {
          // Cleared even if disconnectGatt throws, so later output reports return -1 and the
          // delayed characteristics read is skipped.
          mGattService = null;
        }
      }
    }
  }

  @Override
  public boolean supportsAsyncReading() throws IOException {
    // No byte-stream I/O is provided: the listener, read and write calls below all throw.
    return false;
  }

  @Override
  public void setAsyncReadListener(IAsyncReadListener listener) throws IOException {
    throw new IOException();
  }

  @Override
  public byte[] read(byte[] data) throws IOException {
    throw new IOException();
  }

  @Override
  public void write(byte[] data) throws IOException {
    throw new IOException();
  }

  /**
   * Return codes: -1 when not connected, 3 when there is no output handle, 0 on a successful
   * write, and 15 when the write returns false or throws.
   */
  @Override
  public int sendDigitalOutputReport(boolean[] bit_field) throws IOException {

    synchronized (this)
    {
      if (mGattService!=null && mGattState==State.CONNECTED) {
        if (mZcpHandles[ZCP_OUTPUT]==null) {
          return 3;
        }
        byte value=0;
        // Only the first four flags are used, so bit_field needs at least four entries. Flag i
        // sets bit i; for example {true,false,true,true} gives 1+4+8 = 0x0D.
        for (int i=0; i<4; i++) {
          if (bit_field[i]) {
            value |= 1<<i;
          }
        }
        byte[] val = new byte[1];
        val[0] = value;
        Log.i(TAG, "DigitalOutput:" + Integer.toHexString(val[0]));

        try	{
          if (mGattService.writeGattCharacteristicValue(mDevice, UUID_ZCP, mZcpHandles[ZCP_OUTPUT], val, val.length)) {
            return 0;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        return 15;
      }
      else
        return -1;
    }
  }

  /**
   * Runs on the main thread and drives the connection handshake for mDevice.
   */
  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      Log.i(TAG, action);
      final BluetoothDevice parcelableExtra = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

      // Broadcasts with no device extra, or for a different device, are ignored.
      if (parcelableExtra==null || !parcelableExtra.equals(mDevice))
        return;

      if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED".equals(action)) {
        if (mGattService!=null && mGattState==State.CONNECTING) {
          if (intent.getBooleanExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CONNECT_RESULT", false)) {
            // The characteristics read is posted 250 ms later on the main looper. It takes a local
            // copy of mGattService, so a disconnect in between, which nulls the field, skips the
            // read.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                BluetoothGatt gatt = mGattService;
                if (gatt != null) {
                  gatt.readGattCharacteristics(parcelableExtra, UUID_ZCP);
                }
              }
            },250);
          } else {
            try	{
              Log.i(TAG, "Connection failed.");
              // A failed connect result moves the state to DISCONNECTING. connect() is not
              // notified here, so it waits out ZCP_CONNECT_TIMER and then fails.
              disconnect();
            }
            catch (Exception e) {}
          }
        }
      }
      else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED".equals(action))	{
        Log.i(TAG, "Disconnected from " + mName);
        mGattState = State.DISCONNECTED;
        // A disconnection event fires only if a connection event did, and the flag is cleared so
        // it fires once.
        if (mConfigCompleted) {
          mController.fire_disconnectionEvent();
          mConfigCompleted = false;
        }
        Application appli = AndroidLibUtil.getApplication();
        if (appli == null)
            appli = IxriliaActivityManager.getActivity().getApplication();
        // The receiver removes itself here, and connect() registers it again on the next attempt.
        appli.unregisterReceiver(mBroadcastReceiver);
      }
      else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET".equals(action)) {
        // Handled only while CONNECTING, so a repeated broadcast after CONNECTED does not rebuild
        // the configuration.
        if (mGattService!=null && mGattState==State.CONNECTING) {

          String[] sauuid    = intent.getStringArrayExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CHARCATERISTICS_UUIDS");
          String[] sahndl    = intent.getStringArrayExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CHARCATERISTICS_HANDLE");

          int h;
          // The UUID and handle arrays are parallel by index. The loop length comes from the
          // handle array.
          for (h=0; h<sahndl.length; h++) {
            if (UUID_ZCP_INPUT.equals(sauuid[h])) {
              Log.v(TAG, "- INPUT: ["+sauuid[h]+"]");
              mZcpHandles[ZCP_INPUT] = sahndl[h];
              continue;
            }
            if (UUID_ZCP_OUTPUT.equals(sauuid[h])) {
              Log.v(TAG, "- OUTPUT: ["+sauuid[h]+"]");
              mZcpHandles[ZCP_OUTPUT] = sahndl[h];
              continue;
            }
            if (UUID_ZCP_INPUT2.equals(sauuid[h])) {
              Log.v(TAG, "- INPUT2: ["+sauuid[h]+"]");
              mZcpHandles[ZCP_INPUT2] = sahndl[h];
              continue;
            }
            Log.v(TAG, "- unknown: ["+sauuid[h]+"]");
          }

          // configuration descriptor value enabling notifications
          final byte[] zval = new byte[2];
          // The two-byte descriptor value is 0x01 0x00, since new byte arrays start zeroed.
          zval[0] = 0x01;

          // Each descriptor write is posted 250 ms later on the main looper, and only for input
          // handles that were found.
          if (mZcpHandles[ZCP_INPUT]!=null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                mGattService.writeGattConfigurationDesc(parcelableExtra, UUID_ZCP, mZcpHandles[ZCP_INPUT], zval, zval.length);
              }
            },250);
          }
          if (mZcpHandles[ZCP_INPUT2]!=null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                mGattService.writeGattConfigurationDesc(parcelableExtra, UUID_ZCP, mZcpHandles[ZCP_INPUT2], zval, zval.length);
              }
            },250);
          }

          Configuration config;

          config = new Configuration();
          // The INPUT handle takes precedence and gives the six-button configuration. INPUT2 alone
          // gives ten buttons.
          if (mZcpHandles[ZCP_INPUT]!=null) {
            Log.d(TAG, "TYPE L2D0604Z");
            config.setModelName("JM1-L2D0604Z");
            config.setPlatformId(10);
            config.setModelId(0);
            config.setFirmwareVersionMajor(1);
            config.setFirmwareVersionMinor(0);
            config.setFirmwareVersionRevision(0);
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
          }
          else
          if (mZcpHandles[ZCP_INPUT2]!=null) {
            Log.d(TAG, "TYPE L2D1000Z");
            config.setModelName("JM1-L2D1000Z");
            config.setPlatformId(10);
            config.setModelId(1);
            config.setFirmwareVersionMajor(1);
            config.setFirmwareVersionMinor(0);
            config.setFirmwareVersionRevision(0);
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
          }
          else {
            Log.d(TAG, "TYPE unknown");
            // With neither input handle found, the state stays CONNECTING and connect() times out.
            return;
          }

          Log.i(TAG, "Connected to " + mName);
          // The state is set before notifyAll(), so the woken connect() sees CONNECTED.
          mGattState = State.CONNECTED;
          // wake up connect(), which waits on the connector
          synchronized (MotorolaRazrGattConnector.this) {
            MotorolaRazrGattConnector.this.notifyAll();
          }

          // notify for controller
          mController.setConfiguration(config);
          mController.fire_connectionEvent(config);
          // Starts from all buttons released, so the first report fires a press for every set bit.
          mButtonBitState = 0;
          mConfigCompleted = true;
        }
      }
      else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ".equals(action)) {
      }
      else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE".equals(action)) {
      }
      else if (android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
      }
      else if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      }
    }
  };

  private IBluetoothGattCallback.Stub mGattServiceCallback = new IBluetoothGattCallback.Stub()
  {
    // Fires events only for bits that changed. Example: previous 0b0101 and new 0b0110 fire a
    // press for button 1 and a release for button 0, and button 2 fires nothing.
    private void updateDigitalInput(int inputFlag)
    {
      Log.i(TAG, "DigitalInput:" + Integer.toHexString(inputFlag));
      for (int i=0; i<32; i++) {
        final int bit = 1<<i;
        if ((bit & inputFlag)!=0 && (mButtonBitState & bit)==0)
          mController.fire_buttonPressed(i);
        else if ((bit & inputFlag)==0 && (bit & mButtonBitState)!=0)
          mController.fire_buttonReleased(i);
      }
      mButtonBitState = inputFlag;
    }
    @Override
    public void indicationGattCb(BluetoothDevice device, String service, String handle, String[] value) throws RemoteException {
      Log.i(TAG, "IndicationGatt");
      // Indications carry hex strings, and only the first element is parsed. An unparsable value
      // becomes 0, which releases every held button.
      if ((mZcpHandles[ZCP_INPUT] != null && mZcpHandles[ZCP_INPUT].equals(handle))
          || (mZcpHandles[ZCP_INPUT2] != null && mZcpHandles[ZCP_INPUT2].equals(handle))) {
        int inputFlag = 0;
        try { inputFlag = Integer.parseInt(value[0], 16);} catch (NumberFormatException e) {}
        updateDigitalInput(inputFlag);
      }
    }

    @Override
    public void notificationGattCb(BluetoothDevice device, String service, String handle, byte[] value) throws RemoteException {
      Log.i(TAG, "NotificationGatt");
      // If an input handle was never found, equals(null) is false, so only handles that were
      // mapped match.
      if (handle.equals(mZcpHandles[ZCP_INPUT]) || handle.equals(mZcpHandles[ZCP_INPUT2])) {
        // convert to LSB data
        int inputFlag = 0;
        // Bytes are combined little-endian. For example, {0x03, 0x01} gives 0x03 + (0x01 << 8) =
        // 0x0103, which presses buttons 0, 1 and 8.
        for (int i=0, bitmask=0; i<value.length; i++, bitmask+=8) {
          inputFlag = inputFlag + ((value[i] & 0xff)<<bitmask);
        }
        updateDigitalInput(inputFlag);
      }
    }
  };
}
