/*
 * open is synchronized and shared by read and write, so whichever comes first connects. close
 * clears the socket and both streams, and the next call then connects again. read uses the stream
 * open returns outside the lock.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A controller reached over a Bluetooth serial port (RFCOMM) link. The uri is "btspp://" followed
 * by the 12 hex digits of the device address. The link is opened by the first read or write and
 * closed when the controller ends it or it fails.
 */
class AndroidStreamConnector implements IStreamConnector {

	private static final String URI_PREFIX = "btspp://";

	/** The standard Bluetooth Serial Port Profile service. */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String name;
	private final String uri;

	/**
	 * Guarded by this; all three are null while the link is closed.
	 */
	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;

	AndroidStreamConnector(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUri() throws IOException {
		return uri;
	}

	@Override
	public boolean supportsAsyncReading() throws IOException {
		return false;
	}

	@Override
	public void setAsyncReadListener(IAsyncReadListener listener) throws IOException {
		throw new IOException();
	}

	@Override
	public byte[] read(byte[] buffer) throws IOException {
		InputStream stream = open();
		int length;
		try {
			// Blocks until bytes arrive or the link ends.
			length = stream.read(buffer);
		} catch (IOException e) {
			close();
			throw e;
		}
		// End of stream closes the link and returns null, as IStreamConnector defines.
		if (length < 0) {
			close();
			return null;
		}
		// Only the bytes read are returned, since the caller reuses buffer.
		return Arrays.copyOf(buffer, length);
	}

	@Override
	public void write(byte[] data) throws IOException {
		open();
		OutputStream stream;
		// out is taken under the lock because close may clear it at the same time.
		synchronized (this) {
			stream = out;
		}
		try {
			stream.write(data);
			stream.flush();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	private synchronized InputStream open() throws IOException {
		if (socket == null) {
			BluetoothAdapter adapter = AndroidDeviceFactory.getBluetoothAdapter();
			if (adapter == null || !adapter.isEnabled()) {
				throw new IOException("Bluetooth is off.");
			}
			// The 12 digits are paired with colons, so "aabbccddeeff" becomes "aa:bb:cc:dd:ee:ff".
			// It is then upper-cased, since getRemoteDevice accepts only upper-case addresses.
			String hex = uri.substring(URI_PREFIX.length(), URI_PREFIX.length() + 12);
			StringBuffer address = new StringBuffer();
			for (int i = 0; i < 6; i++) {
				address.append(hex.substring(i * 2, i * 2 + 2));
				if (i < 5) address.append(":");
			}
			BluetoothDevice device = adapter.getRemoteDevice(address.toString().toUpperCase());
			// Discovery is cancelled first because it slows an RFCOMM connection.
			adapter.cancelDiscovery();
			BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			try {
				newSocket.connect();
			} catch (IOException e) {
				// A failed connect closes the new socket and leaves the fields null, so the next
				// call tries again.
				try {
					newSocket.close();
				} catch (IOException closeError) {
				}
				throw e;
			}
			socket = newSocket;
			in = newSocket.getInputStream();
			out = newSocket.getOutputStream();
		}
		return in;
	}

	/**
	 * Close errors are ignored, and the fields are cleared either way.
	 */
	private synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			in = null;
			out = null;
		}
	}
}
