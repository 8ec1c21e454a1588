/*
 * Drives a Bluetooth RFCOMM input device. When mType is 2, Connect starts a readThread. That
 * thread opens the socket, sends an initial write, then reads 16-byte packets, unscrambles each
 * with check_sum and turns it into three key states and two axis events. When mType is 0, calls go
 * to the Mojing2 base. The constructor sets mType to 1, which matches neither branch, so Connect
 * and Disconnect return false unless mType is changed. The reader thread and the outer object
 * share btSocket, isConnected and mKeyStatus. A Timer, restarted with each packet, replays the
 * last state during silence and can end the link through DisConnect, which reports to the input
 * manager.
 */
package com.cyveto.mojing.input.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingKeyStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

public class Mojing3 extends Mojing2{
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord in readThread.connect.
     */
    protected static final UUID MY_UUID = UUID.fromString("");
    /**
     * Set by readThread.connect and nulled by _DisConnect; the reader loop runs only while it is
     * non-null.
     */
    protected BluetoothSocket btSocket = null;
    protected BluetoothDevice mBluetoothDevice = null;
    /**
     * Reader thread for the current link; it also owns the idle timer that _DisConnect cancels.
     */
    protected readThread rThread = null;

    /**
     * Set true only after readThread.connect has opened the socket and its input stream. Connect
     * short-circuits on it, and _DisConnect closes the socket and notifies the manager only while
     * it is true.
     */
    public boolean isConnected = false;
    /**
     * One status per button, in the order menu, back, enter, fed from bits 0, 1 and 2 of data[8].
     */
    protected MojingKeyStatus mKeyStatus[] = new MojingKeyStatus[3];

    final int L01 = 1, L02 = 2, L03 = 3, L04 = 4;
    final int L05 = 5, L06 = 6, L07 = 7, L08 = 8;
    final int L09 = 9, L10 = 10, L11 = 11, L12 = 12;
    final int L13 = 13, L14 = 14, L15 = 15;

    final int B0 = 0, B1 = 1, B2 = 2, B3 = 3, B4 = 4, B5 = 5, B6 = 6, B7 = 7;

    /**
     * Each row is a pair {slot in the 16-value output, bit to set there}; check_sum reads rows 0
     * to 95, one per bit of payload bytes 2 to 13.
     */
    final int[][] jiami_data_tab = {};

    /**
     * Called by the reader thread once the socket is open: sets protocol 2, prepares the axes,
     * sets state 1 and moves the device from the manager's pending list to its connected devices.
     */
    protected void ThisDeviceConnect() {
        MojingInputBase.MOJING_PROTOCOL_NOW = 2;
        _initAxes();
        mState = 1;
        mManager.RemoveFromReadyToConnectList(mUniqueName);
        mManager.onConnect(this);
    }

    protected void ThisDeviceDisConnected() {
        mManager.onDisconnectByDevice(mUniqueName);
    }

    public Mojing3() {
        super();
        mDeviceType = 3;
        mType = 1;
    }

    @Override
    public void Init(String deviceName, String uniqueName, String connection, Object object) {
        if (mType == 0) {
            super.Init(deviceName, uniqueName, connection, object);
        } else if (2 == mType) {
            super.Init(deviceName, uniqueName, connection, null);
            mBluetoothDevice = (BluetoothDevice)object;
        }
        this.mUniqueName = uniqueName;
        this.mDeviceName = deviceName;
        this.mConnection = connection;
        this.mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
    }

    @Override
    public boolean Connect() {
        boolean result = false;
        if (mType == 0) {
            result = super.Connect();
        } else if (2 == mType) {
            // An existing link counts as success without starting a second reader.
            if (isConnected) {
                result = true;
            } else {
                // Locks this, as the synchronized _DisConnect does. result stays false because the
                // link is reported later, by the reader thread through ThisDeviceConnect.
                synchronized(this) {
                    getConfig();
                    _Connect();
                    mState = 0;
                }

            }
        }
        return result;
    }

    @Override
    protected boolean _Connect() {
        boolean result = false;
        if (mType == 0) {
            result = super._Connect();
        } else if (2 == mType) {
            // Keycodes in mKeyStatus order; a nonzero mKeyMap entry replaces the raw code, and a
            // zero lookup keeps it.
            int gearVRKeyCodes[] = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER};

            for (int i = 0; i < mKeyStatus.length; i++) {
                int keyCode = gearVRKeyCodes[i];
                int keyMapped = mKeyMap.get(keyCode);
                if (keyMapped != 0) {
                    mKeyStatus[i] = new MojingKeyStatus(keyMapped, mUniqueName, mInputDeviceConfig);
                } else {
                    mKeyStatus[i] = new MojingKeyStatus(keyCode, mUniqueName, mInputDeviceConfig);
                }
            }
            // The thread, not this call, opens the socket, so true only means the reader was
            // started.
            rThread = new readThread(this, mBluetoothDevice);
            rThread.setPriority(Thread.MAX_PRIORITY);
            rThread.start();
            result = true;
        }
        return result;
    }

    @Override
    public boolean Disconnect() {
        boolean result = false;
        if (mType == 0) {
            result = super.Disconnect();
        } else if (2 == mType) {
            synchronized(this) {
                // For mType 2 _Disconnect returns true, giving state 0; state 2 is set only when
                // it returns false.
                if (_Disconnect()) {
                    mState = 0;
                    result = true;
                } else {
                    mState = 2;
                }

            }
        }
        return result;
    }

    @Override
    protected boolean _Disconnect() {
        boolean result = false;
        if (mType == 0) {
            result = super._Disconnect();
        } else if (2 == mType) {
            DisConnect();
            result = true;
        }
        return result;
    }

    // Unscrambles the bits of payload bytes 2..13 into a 16-value array using jiami_data_tab.
    public int[] check_sum(int[] data_8bit) {

        int i, j;
        int[] data_16bit = new int[16];

        // Bits are scanned most significant first, and each set bit ORs 1 << s into the slot named
        // by its table row; e.g. byte 2 equal to 0x80 applies only row 0.
        for (i = 0; i < 12; i++) {
            for (j = 0; j < 8; j++) {
                int s = jiami_data_tab[i * 8 + j][1];
                if ((data_8bit[i + 2] & (0x80 >> j)) != 0) {
                    data_16bit[jiami_data_tab[i * 8 + j][0]] = (1 << s) | data_16bit[jiami_data_tab[i * 8 + j][0]];
                }
            }
        }
        // Bytes 0, 14 and 15 pass through unscrambled, overwriting anything the table put in those
        // slots.
        data_16bit[0] = data_8bit[0];
        data_16bit[0] = data_8bit[0];
        data_16bit[14] = data_8bit[14];
        data_16bit[15] = data_8bit[15];
        return data_16bit;
    }

    /**
     * Opens the link, then blocks reading packets until the socket is dropped. Decoded packets are
     * applied through handleData.
     */
    protected class readThread extends Thread {
        /**
         * Packet size; a read that returns fewer bytes is skipped, not buffered.
         */
        protected final int len = 16;
        protected byte arrayOfByte[] = new byte[len];
        protected InputStream mInStream;
        protected long mTime = 0;

        protected MojingInputManagerBaseClass mManager = null;
        protected BluetoothDevice mDevice = null;


        /**
         * Idle state: both axes at 128, which handleData_NoTimer maps to 0, and no key bits.
         * Compared with oldvalue[2], oldvalue[3] and oldvalue[8].
         */
        protected final int[] defaultValues = {128, 128, 0};
        public java.util.Timer timer = null;
        /**
         * Guards replacing the timer, both in connect and handleData and inside the timer task.
         */
        public Object mTimerSync = new Object();

        protected int mxOldValue = 0;
        protected int myOldValue = 0;
        protected int[] oldvalue;
        protected Mojing3 mMojing3;

        public readThread(Mojing3 mojing3, BluetoothDevice device) {
            super();
            // Placeholder until the first packet replaces it with check_sum's 16-entry array.
            oldvalue = new int[]{128, 128, 0, 0, 0, 0, 0, 0, 0};
            // Writes the outer object's mBluetoothDevice, which connect() then uses.
            mBluetoothDevice = device;
            mMojing3 = mojing3;
            mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
        }

        protected boolean connect() {
            boolean result = false;
            MojingSDK.LogTrace("Enter Mojing3::connect thread.");

            try {
                // Tries the service-record socket first; if that throws, it falls back to calling
                // createRfcommSocket(1) by reflection.
                mMojing3.btSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                MojingSDK.LogTrace("createRfcommSocketToServiceRecord failed: " + e.toString());
                try {
                    mMojing3.btSocket = (BluetoothSocket) mBluetoothDevice.getClass()
                            .getMethod("createRfcommSocket", new Class[]
                                    { int.class })
                            .invoke(mBluetoothDevice, Integer.valueOf(1));
                } catch (Exception e1) {
                    MojingSDK.LogTrace("createRfcommSocket failed: " + e1.toString());
                    MojingSDK.LogTrace("Leave Mojing3::connect thread.");
                    return false;
                }
            }
            try {
                // Discovery is stopped before connect(), which blocks until the link is made or
                // throws.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mMojing3.btSocket.connect();

                // Replaces any earlier timer, so a reconnect does not leave an old one running.
                synchronized(mTimerSync) {
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }

                    timer = new Timer();
                }
            } catch (Exception e) {
                MojingSDK.LogTrace("Socket connect failed: " + e.toString());
                MojingSDK.LogTrace("Leave Mojing3::connect thread.");
                return false;
            }
            MojingSDK.LogTrace("Socket connect with Mojing3 successfully");

            // The initial write must succeed, or the connection is abandoned and false returned.
            if (!writeData(new byte[]
                    {})) {
                DisConnect();
                MojingSDK.LogTrace("Leave Mojing3::connect thread.");
                return false;
            }
            try {
                mInStream = mMojing3.btSocket.getInputStream();
            } catch (Exception e) {

                MojingSDK.LogTrace("Socket communicate with Mojing3 failed: " + e.toString());
                DisConnect();
                MojingSDK.LogTrace("Leave Mojing3::connect thread.");
                return false;
            }
            MojingSDK.LogTrace("Leave Mojing3::connect thread.");
            // Set only after the stream is in hand, so a half-open socket never counts as
            // connected.
            mMojing3.isConnected = true;
            result = true;
            return result;
        }

        @Override
        public void run() {
            // On failure the device only leaves the manager's pending list, and no connect
            // callback is sent.
            if (!connect()) {
                mManager.RemoveFromReadyToConnectList(mMojing3.mUniqueName);
                return;
            }
            mMojing3.ThisDeviceConnect();
            // Each read blocks. Only reads that fill all 16 bytes are decoded.
            while (mMojing3.btSocket != null) {
                try {
                    int length = mInStream.read(arrayOfByte);
                    if (length == len) {
                        int[] dataInted = new int[16];
                        for (int i = 0; i < arrayOfByte.length; i++) {
                            // Masks to 0..255 because Java bytes are signed; e.g. byte -1 becomes
                            // 255.
                            dataInted[i] = ((int) arrayOfByte[i] & 0xff);
                        }

                        MojingSDK.LogTrace("Update time: " + mTime);
                        dataInted = check_sum(dataInted);
                        handleData(dataInted);
                        MojingSDK.LogTrace("Finish handleData");
                    }
                } catch (Exception ex) {

                    // Any exception ends the loop and disconnects. The stream is closed first only
                    // when the exception text mentions IOException.
                    if (ex.toString().contains("java.io.IOException")) {
                        try {
                            mInStream.close();
                        } catch (Exception e) {
                        }
                    }
                    mMojing3.DisConnect();
                    break;
                }
            }

        }

        /**
         * True only when oldvalue[2] and oldvalue[3] are 128 and oldvalue[8] is 0, checked in that
         * order.
         */
        public boolean isDefaultKeyAxisValue() {
            boolean result = false;
            for (int i = 0; i < defaultValues.length - 1; i++) {
                if (defaultValues[i] != oldvalue[2 + i]) {
                    return result;
                }
            }
            if (defaultValues[2] == oldvalue[8]) {
                result = true;
            }
            return result;
        }

        /**
         * Replays the last stored packet, so the key and axis state is applied again without new
         * data.
         */
        public void handleData() {
            handleData_NoTimer(oldvalue);
        }

        protected void handleData_NoTimer(final int[] data) {
            // e.g. keys 0x05 gives status 1 to mKeyStatus[0] and [2] and 0 to [1].
            int keys = data[8];
            mMojing3.mKeyStatus[0].SetKeyStatus((keys & 0x01));
            mMojing3.mKeyStatus[1].SetKeyStatus((keys & 0x02) >> 0x01);
            mMojing3.mKeyStatus[2].SetKeyStatus((keys & 0x04) >> 0x02);

            // Axes are centred on 128: a raw 200 gives 72, a raw 0 gives -128.
            int newXValue = data[2] - 128;
            int newYValue = data[3] - 128;

            // An axis event goes out only when its value changes, so replays of an unchanged
            // packet send none. dir 0 goes with an X change and dir 1 with a Y change, and the
            // changed value is passed as pressure.
            if (newXValue != mxOldValue) {
                mxOldValue = newXValue;
                dispatchGenericMotionEvent(0, mxOldValue, myOldValue, mxOldValue);
            }

            if (newYValue != myOldValue) {
                myOldValue = newYValue;
                dispatchGenericMotionEvent(1, mxOldValue, myOldValue, myOldValue);
            }
        }

        protected void handleData(final int[] data) {
            // Kept for replay by handleData() and for the idle check.
            this.oldvalue = data;
            handleData_NoTimer(oldvalue);

            mTime = System.currentTimeMillis();
            // Each packet restarts the timer, so the task fires only after 3 s without data and
            // then every 3 s.
            synchronized(mTimerSync) {
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                timer = new java.util.Timer();
            }

            // Repeats the last state while no data arrives; disconnects after 6 s idle in the default state.
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    synchronized(mTimerSync) {
                        try {
                            long mtimeSpan = System.currentTimeMillis() - mTime;
                            // Nothing happens until the silence exceeds the configured long-press
                            // time; a held key or tilted axis keeps being replayed, since
                            // disconnecting also needs the idle state.
                            if (mtimeSpan > mInputDeviceConfig.inputUsage.getLongPressTime()) {
                                if (mtimeSpan > 6000 && isDefaultKeyAxisValue()) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                    DisConnect();
                                } else {
                                    handleData();
                                }
                            }
                        } catch (Exception ex) {
                            MojingSDK.LogTrace("Mojing3 monitor timer error: " + ex.toString());
                        }

                    }

                }
            }, 3000,3000);

        }

    }

    public void DisConnect() {
        _DisConnect();
    }

    /**
     * Synchronized on this, like the locked blocks in Connect and Disconnect. Because isConnected
     * is cleared first, a second call skips the close and the manager notification.
     */
    public synchronized void _DisConnect() {
        MojingSDK.LogTrace("Mojing3::_DisConnect>>>>>>>>>>>");
        if (isConnected) {
            MojingSDK.LogTrace("Mojing3::_DisConnect begin!");
            isConnected = false;
            if (null != btSocket) {
                try {
                    // Sends the closing write before closing the socket; a failure in either is
                    // logged, and btSocket is still nulled, which ends the reader loop.
                    writeEnd();
                    btSocket.close();
                    MojingSDK.LogTrace("Mojing3::_DisConnect success!");
                } catch (Exception ex) {
                    MojingSDK.LogTrace("Mojing3::_DisConnect failed:" + ex.toString());
                }
                btSocket = null;
            }
            ThisDeviceDisConnected();
            MojingSDK.LogTrace("Mojing3::_DisConnect end!");
        }
        if (rThread != null) {
            try {
                // Stops the reader's timer so no later tick replays data or calls DisConnect.
                if(rThread.timer != null) {
                    rThread.timer.cancel();
                    rThread.timer.purge();
                    rThread.timer = null;
                    rThread = null;
                }

                rThread.join(3000L);

            } catch (Exception e) {
            }
        }
        MojingSDK.LogTrace("Mojing3::_DisConnect<<<<<<<<<<<");
    }

    protected void writeEnd() {
        writeData(new byte[]
                {});
    }

    /**
     * Returns true whenever a socket exists and nothing throws, even if the stream or bytes are
     * null and nothing is written. Returns false without a socket or on an exception.
     */
    protected boolean writeData(final byte[] bytes) {
        try {
            if (null != btSocket) {
                OutputStream mOutStream = btSocket.getOutputStream();
                if (null != mOutStream && null != bytes) {
                    mOutStream.write(bytes);
                }
                return true;
            }

        } catch (Exception e) {
            MojingSDK.LogError("Send data to Mojing3 failed: " + e.toString());
        }

        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(int dir, float xPercent, float yPercent, float pressure) {
        boolean result = false;
        Iterator<AxisTranslation> itor = mAxisTranslationList.iterator();
        while (itor.hasNext()) {
            AxisTranslation changedAxis = itor.next();
            if (true == changedAxis.dispatchGenericMotionEvent(dir, xPercent, yPercent, pressure, mManager, mUniqueName)) {
                break;
            }
        }

        return result;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return super.dispatchGenericMotionEvent(event);

    }

}
