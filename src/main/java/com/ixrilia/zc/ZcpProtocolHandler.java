package com.ixrilia.zc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Runs the controller protocol (ZCP) over a stream connector on its own thread. The wire format is
 * given nowhere in this library; this is the plainest reading of what Controller and the GATT
 * connectors beside it expect of it:
 * <p>
 * Every message is a frame [report id][payload length n][n payload bytes]. Numbers longer than a
 * byte are little-endian, as in the connectors' input notifications; texts are a length byte and
 * UTF-8.
 * <p>
 * Host to controller (no reply):
 * <ul>
 * <li>0x01 configuration request, no payload; sent once when the handler starts.</li>
 * <li>0x02 disconnect request, no payload; sent by stop(), the controller then closes the link.</li>
 * <li>0x03 digital outputs: one byte, output i in bit i (as MotorolaRazrGattConnector writes it).</li>
 * <li>0x04 device local name: the name in UTF-8.</li>
 * </ul>
 * Controller to host:
 * <ul>
 * <li>0x81 configuration: platform id, model id, firmware major, minor and revision, feature bits
 * (bit 0: digital outputs, bit 1: settable local name), button count, then for each button its
 * game action code and label, then the model name (one byte per number). The first one validates
 * the connection.</li>
 * <li>0x82 digital input: the 32-bit button mask; each changed bit fires pressed or released with the
 * bit number as action code (as MotorolaRazrGattConnector.updateDigitalInput diffs it).</li>
 * <li>0x83 joystick: x, y, raw x, raw y (16-bit signed), x and y precision (a byte each), angle
 * (16-bit signed), given to the joystick listeners as they are.</li>
 * <li>0x84 battery: main current and maximum level, backup current and maximum level (a byte
 * each).</li>
 * </ul>
 * Other reports are skipped. The end of the stream, a read error or a malformed report ends the
 * connection.
 */
final class ZcpProtocolHandler implements Runnable {

	static final int REQUEST_CONFIGURATION = 0x01;
	static final int REQUEST_DISCONNECT = 0x02;
	static final int REQUEST_DIGITAL_OUTPUT = 0x03;
	static final int REQUEST_DEVICE_LOCAL_NAME = 0x04;

	static final int REPORT_CONFIGURATION = 0x81;
	static final int REPORT_DIGITAL_INPUT = 0x82;
	static final int REPORT_JOYSTICK = 0x83;
	static final int REPORT_BATTERY = 0x84;

	static final int FEATURE_DIGITAL_OUTPUT = 0x01;
	static final int FEATURE_DEVICE_LOCAL_NAME = 0x02;

	/** How long connect waits for the configuration, as the GATT connectors wait for theirs. */
	private static final long VALIDATION_TIMEOUT_MS = 10000;

	private final Controller controller;
	private final IStreamConnector connector;
	private final Object stateLock = new Object();
	private final Object writeLock = new Object();
	private Thread thread;

	private boolean validationDone;
	private volatile boolean validConnection;
	private volatile boolean connected;
	private volatile boolean stopping;
	private volatile Throwable connectionException;
	/**
	 * 0 until a configuration arrives, so no optional request is sent before it.
	 */
	private volatile int features;

	ZcpProtocolHandler(Controller controller, IStreamConnector connector) {
		this.controller = controller;
		this.connector = connector;
	}

	void start() {
		thread = new Thread(this, ZcpProtocolHandler.class.getName());
		thread.start();
	}

	/**
	 * Waits until the configuration arrives or the connection fails; after the timeout the handler
	 * is stopped and the connection stays invalid.
	 */
	void waitForValidation() throws InterruptedException {
		synchronized (stateLock) {
			// The deadline is fixed once, so early wakeups do not extend the 10 s wait.
			final long end = System.currentTimeMillis() + VALIDATION_TIMEOUT_MS;
			while (!validationDone) {
				final long remaining = end - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				stateLock.wait(remaining);
			}
		}
		if (!validConnection) {
			// A timeout or failure also sends the disconnect request if the reader still runs.
			stop();
		}
	}

	Throwable getConnectionException() {
		return connectionException;
	}

	boolean isValidConnection() {
		return validConnection;
	}

	boolean isConnected() {
		return connected;
	}

	IStreamConnector getConnector() {
		return connector;
	}

	/**
	 * Asks the controller to close the link; the reader thread ends when it does.
	 */
	void stop() {
		synchronized (stateLock) {
			// Only the first call sends the request; the flag also ends the reader loop and blocks
			// a late configuration.
			if (stopping) {
				return;
			}
			stopping = true;
		}
		if (thread != null && thread.isAlive()) {
			try {
				write(REQUEST_DISCONNECT, new byte[0]);
			} catch (IOException e) {
			}
			thread.interrupt();
		}
	}

	/**
	 * Waits up to ms for the reader thread to end, releasing lock meanwhile.
	 */
	void join(long ms, Object lock) throws InterruptedException {
		synchronized (lock) {
			final long end = System.currentTimeMillis() + ms;
			while (thread != null && thread.isAlive()) {
				final long remaining = end - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				// The reader does not notify lock when it ends, so it is polled every 50 ms.
				lock.wait(Math.min(remaining, 50));
			}
		}
	}

	boolean supportsSetDeviceLocalNameMessageRequest() {
		return connected && (features & FEATURE_DEVICE_LOCAL_NAME) != 0;
	}

	boolean setDeviceLocalName(String name) {
		if (!supportsSetDeviceLocalNameMessageRequest()) {
			return false;
		}
		try {
			final byte[] bytes = name.getBytes("UTF-8");
			// The frame length is one byte, so a longer name cannot be sent.
			if (bytes.length > 255) {
				return false;
			}
			write(REQUEST_DEVICE_LOCAL_NAME, bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends the first four outputs; returns 0 when sent, 3 when the controller has no outputs,
	 * 15 when the write fails and -1 when not connected.
	 */
	int sendDigitalOutputReport(boolean[] bitField) {
		if (!connected) {
			return Controller.RESULT_NOT_CONNECTED;
		}
		if ((features & FEATURE_DIGITAL_OUTPUT) == 0) {
			return Controller.HANDSHAKE_ERR_UNSUPPORTED_REQUEST;
		}
		byte value = 0;
		// Only outputs 0 to 3 go out, so bitField needs at least four entries;
		// {true,false,true,false} gives 0x05.
		for (int i = 0; i < 4; i++) {
			if (bitField[i]) {
				value |= 1 << i;
			}
		}
		try {
			write(REQUEST_DIGITAL_OUTPUT, new byte[] { value });
			return Controller.HANDSHAKE_SUCCESSFUL;
		} catch (IOException e) {
			return Controller.HANDSHAKE_ERR_FATAL;
		}
	}

	private void write(int reportId, byte[] payload) throws IOException {
		final byte[] frame = new byte[payload.length + 2];
		frame[0] = (byte) reportId;
		// One length byte, so payloads must stay at 255 bytes or fewer.
		frame[1] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 2, payload.length);
		synchronized (writeLock) {
			// Keeps frames of concurrent senders from interleaving.
			connector.write(frame);
		}
	}

	@Override
	public void run() {
		try {
			// Sent first; input reports are dropped until the reply arrives.
			write(REQUEST_CONFIGURATION, new byte[0]);
			final byte[] buffer = new byte[256];
			byte[] pending = new byte[0];
			while (!stopping) {
				final byte[] data = connector.read(buffer);
				if (data == null) {
					break;
				}
				// Leftover bytes come first, so a frame split across reads is joined.
				final byte[] joined = Arrays.copyOf(pending, pending.length + data.length);
				System.arraycopy(data, 0, joined, pending.length, data.length);
				int pos = 0;
				// Whole frames only: 82 04 a b c d 83 0E x y handles the first and keeps 83 0E x y
				// for the next read.
				while (joined.length - pos >= 2 && joined.length - pos >= 2 + (joined[pos + 1] & 0xff)) {
					final int length = joined[pos + 1] & 0xff;
					handleReport(joined[pos] & 0xff, Arrays.copyOfRange(joined, pos + 2, pos + 2 + length));
					pos += 2 + length;
				}
				pending = Arrays.copyOfRange(joined, pos, joined.length);
			}
		} catch (IOException e) {
			// An error after validation is a disconnection, not a failed connect, so it is not
			// recorded.
			if (!validConnection) {
				connectionException = e;
			}
		} catch (SecurityException e) {
			if (!validConnection) {
				connectionException = e;
			}
		} finally {
			final boolean wasConnected;
			synchronized (stateLock) {
				wasConnected = connected;
				connected = false;
				// Wakes a connect that is still waiting.
				validationDone = true;
				stateLock.notifyAll();
			}
			// The disconnection event fires only after a connection event.
			if (wasConnected) {
				controller.fire_disconnectionEvent();
			}
		}
	}

	private void handleReport(int reportId, byte[] payload) throws IOException {
		final ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		try {
			switch (reportId) {
			case REPORT_CONFIGURATION: {
				final Configuration config = new Configuration();
				config.setPlatformId(in.get() & 0xff);
				config.setModelId(in.get() & 0xff);
				config.setFirmwareVersionMajor(in.get() & 0xff);
				config.setFirmwareVersionMinor(in.get() & 0xff);
				config.setFirmwareVersionRevision(in.get() & 0xff);
				final int featureBits = in.get() & 0xff;
				config.setButtonCount(in.get() & 0xff);
				for (int i = 0; i < config.getButtonCount(); i++) {
					config.setButtonGameAction(i, in.get() & 0xff);
					config.setButtonLabel(i, readText(in));
				}
				config.setModelName(readText(in));
				synchronized (stateLock) {
					// A configuration arriving after stop does not make the connection valid.
					if (stopping) {
						return;
					}
					features = featureBits;
					controller.setConfiguration(config);
					validConnection = true;
					connected = true;
					validationDone = true;
					stateLock.notifyAll();
				}
				// Fired after stateLock is released, so listeners run without it held.
				controller.fire_connectionEvent(config);
				break;
			}
			case REPORT_DIGITAL_INPUT:
				if (connected) {
					controller.fire_buttonActionEvent(in.getInt());
				}
				break;
			case REPORT_JOYSTICK:
				if (connected) {
					final int x = in.getShort();
					final int y = in.getShort();
					final int rawX = in.getShort();
					final int rawY = in.getShort();
					final int precisionX = in.get() & 0xff;
					final int precisionY = in.get() & 0xff;
					controller.fire_joystickMoved(x, y, rawX, rawY, precisionX, precisionY, in.getShort());
				}
				break;
			case REPORT_BATTERY:
				if (connected) {
					// Java evaluates arguments left to right, so the four bytes are read in
					// payload order.
					controller.fire_batteryUpdate(in.get() & 0xff, in.get() & 0xff, in.get() & 0xff, in.get() & 0xff);
				}
				break;
			default:
				break;
			}
		} catch (BufferUnderflowException e) {
			// A short payload ends the connection through run's IOException handling.
			throw new IOException("Malformed report " + reportId + ".");
		}
	}

	private static String readText(ByteBuffer in) throws UnsupportedEncodingException {
		final byte[] bytes = new byte[in.get() & 0xff];
		in.get(bytes);
		return new String(bytes, "UTF-8");
	}
}
