package com.ixrilia.zc;

import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Represents a Ixrilia controller with buttons, a joystick, and optionally
 * analog and digital output ports.
 */
public final class Controller {

	/**
	 * Represents Ixrilia JS1 controller type. Used as a constructor argument.
	 * Value = 0;
	 */
	public static final int TYPE_JS1 = 0;

	/**
	 * Represents Ixrilia GP1 controller type. Used as a constructor argument.
	 * Value = 1;
	 */
	public static final int TYPE_GP1 = 1;

	/**
	 * Controller's unique id. Generally equals to 1 so that controller being
	 * first one connected. Controller's with different IDs can be used to
	 * distinguish multiple connected Controller's. Value = 1;
	 */
	public static final int CONTROLLER_1 = 1;

	/**
	 * Controller's unique id. Generally equals to 2 so that controller being
	 * second one connected. Controller's with different IDs can be used to
	 * distinguish multiple connected Controller's. Value = 2;
	 */
	public static final int CONTROLLER_2 = 2;

	/**
	 * Action code for Ixrilia button representing pressing of UP arrow.
	 * 
	 * Value = 1;
	 */
	public static final int GAME_UP = 1;
	/**
	 * Action code for Ixrilia button representing pressing of DOWN arrow.
	 * 
	 * Value = 2;
	 */
	public static final int GAME_DOWN = 2;
	/**
	 * Action code for Ixrilia button representing pressing of LEFT arrow.
	 * 
	 * Value = 3;
	 */
	public static final int GAME_LEFT = 3;
	/**
	 * Action code for Ixrilia button representing pressing of RIGHT arrow.
	 * 
	 * Value = 4;
	 */
	public static final int GAME_RIGHT = 4;
	/**
	 * Action code for Ixrilia button representing pressing of FIRE button.
	 * 
	 * Value = 5;
	 */
	public static final int GAME_FIRE = 5;
	/**
	 * Action code for Ixrilia button representing pressing of A button.
	 * 
	 * Value = 6;
	 */
	public static final int GAME_A = 6;
	/**
	 * Action code for Ixrilia button representing pressing of B button.
	 * 
	 * Value = 7;
	 */
	public static final int GAME_B = 7;
	/**
	 * Action code for Ixrilia button representing pressing of C button.
	 * 
	 * Value = 8;
	 */
	public static final int GAME_C = 8;
	/**
	 * Action code for Ixrilia button representing pressing of D button.
	 * 
	 * Value = 9;
	 */
	public static final int GAME_D = 9;

	/**
	 * Handshake result code for starting connection process.
	 * 
	 * Value = 1;
	 */
	public static final int HANDSHAKE_NOT_READY = 1;

	/**
	 * Handshake result code for successful handshaking when connection was
	 * established.
	 * 
	 * Value = 0;
	 */
	public static final int HANDSHAKE_SUCCESSFUL = 0;

	/**
	 * Handshake Error result code. One of the input parameters passed with a
	 * command was out of range.
	 * 
	 * Value = 4;
	 */
	public static final int HANDSHAKE_ERR_INVALID_PARAMETER = 4;

	/**
	 * Handshake Error result code. A command was in incorrect format or it was
	 * not an expected message such as a reply.
	 * 
	 * Value = 2;
	 */
	public static final int HANDSHAKE_ERR_INVALID_REPORT_ID = 2;

	/**
	 * Handshake Error result code. Fatal error.
	 * 
	 * Value = 15;
	 */
	public static final int HANDSHAKE_ERR_FATAL = 15;

	/**
	 * Handshake Error result code. The command is not supported or it is not
	 * allowed.
	 * 
	 * Value = 3;
	 */
	public static final int HANDSHAKE_ERR_UNSUPPORTED_REQUEST = 3;

	/**
	 * Handshake Error result code. The handshake status is unknown.
	 * 
	 * Value = 14;
	 */
	public static final int HANDSHAKE_ERR_UNKNOWN = 14;

	private Configuration configuration;

	/**
	 * Controller's type
	 */
	private final int type_;

	/**
	 * Unique ID of this controller.
	 */
	private int id;

	// Vectors of registered listeners
	private final Object eventListenerLock = new Object();

	private Vector<IStatusListener> statusListenerList = null;

	private Vector<IButtonListener> buttonListenerList = null;

	private Vector<IJoystickListener> joystickListenerList = null;

	// Controller status
	private volatile boolean isEnabled = true;

	// Controller connection
	private final Object connectionLock = new Object();

	private ZcpProtocolHandler reader = null;

	private EventAdapter eventAdapter_;

	private boolean isUnexpectedDisconnect = true;

	private final boolean digitalOutputState4_[] = new boolean[4];

	/**
	 * The last button mask given to fire_buttonActionEvent.
	 */
	private int buttonBitState_ = 0;

	/**
	 * Delegates with TYPE_JS1, so a controller built from an id alone behaves as a JS1.
	 */
	public Controller(int id) {
		this(id, TYPE_JS1);
	}

	public Controller(int id, int type) {
		// Ids start at 1, matching CONTROLLER_1 and CONTROLLER_2; zero and negative ids are
		// rejected before any field is set.
		if (id <= 0) {
			throw new IllegalArgumentException("id:" + id);
		}
		// Only TYPE_JS1 and TYPE_GP1 are accepted; any other type fails here instead of later
		// during connection.
		switch (type) {
		case TYPE_GP1:
		case TYPE_JS1:
			break;
		default:
			throw new IllegalArgumentException("type:" + type);
		}
		this.id = id;
		this.type_ = type;
	}

	int getType() {
		return type_;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/*
	 * Methods in which transition between enabled and disabled state is
	 * implemented.
	 */

	public void setEnabled(boolean value) {
		isEnabled = value;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	/*
	 * Gets this controller's unique ID.
	 */
	public int getId() {
		return id;
	}

	public void addStatusListener(IStatusListener statusListener) {
		if (statusListener == null) {
			throw new NullPointerException();
		}
		synchronized (eventListenerLock) {
			// Listener vectors are created lazily on first add, so the fire methods must treat a
			// null list as having no listeners.
			if (statusListenerList == null) {
				statusListenerList = new Vector<IStatusListener>(1);
			}
			// Duplicates are not filtered: adding the same listener twice makes it receive each
			// event twice.
			statusListenerList.addElement(statusListener);
		}
	}

	/**
	 * Passing a listener that was never added, or null, does nothing.
	 */
	public void removeStatusListener(IStatusListener statusListener) {
		synchronized (eventListenerLock) {
			if (statusListenerList != null) {
				statusListenerList.removeElement(statusListener);
			}
		}
	}

	public void addButtonListener(IButtonListener buttonListener) {
		if (buttonListener == null) {
			throw new NullPointerException();
		}
		synchronized (eventListenerLock) {
			if (buttonListenerList == null) {
				buttonListenerList = new Vector<IButtonListener>(1);
			}
			buttonListenerList.addElement(buttonListener);
		}
	}

	public void removeButtonListener(IButtonListener buttonListener) {
		synchronized (eventListenerLock) {
			if (buttonListenerList != null) {
				buttonListenerList.removeElement(buttonListener);
			}
		}
	}

	public void addJoystickListener(IJoystickListener joystickListener) {
		if (joystickListener == null) {
			throw new NullPointerException();
		}
		synchronized (eventListenerLock) {
			if (joystickListenerList == null) {
				joystickListenerList = new Vector<IJoystickListener>(1);
			}
			joystickListenerList.addElement(joystickListener);
		}
	}

	public void removeJoystickListener(IJoystickListener joystickListener) {
		synchronized (eventListenerLock) {
			if (joystickListenerList != null) {
				joystickListenerList.removeElement(joystickListener);
			}
		}
	}

	/*
	 * Package private methods to fire controller events.
	 */
	boolean fire_buttonPressed(int actionCode) {
		// Listeners are called while eventListenerLock is held, so a listener that adds or removes
		// a listener from another thread will block until dispatch ends.
		synchronized (eventListenerLock) {
			// A disabled controller drops the event, and the false result tells the caller it was
			// not delivered.
			if (!isEnabled)
				return false;

			if (buttonListenerList != null) {
				ButtonEvent event = new ButtonEvent(this, actionCode);
				for (int i = 0; i < buttonListenerList.size(); ++i) {
					IButtonListener listener = (IButtonListener) buttonListenerList
							.elementAt(i);
					listener.buttonPressed(event);
				}
			} // end if
			// Returns true when enabled even if no button listener is registered.
			return true;
		} // end synchronized

	}

	boolean fire_buttonReleased(int actionCode) {
		synchronized (eventListenerLock) {
			if (!isEnabled)
				return false;

			if (buttonListenerList != null) {
				ButtonEvent event = new ButtonEvent(this, actionCode);
				for (int i = 0; i < buttonListenerList.size(); ++i) {
					IButtonListener listener = (IButtonListener) buttonListenerList
							.elementAt(i);
					listener.buttonReleased(event);
				}
			} // end if

			return true;
		} // end synchronized
	}

	/**
	 * Fires pressed for each bit set in bitmask that was clear in the last mask, and released for
	 * each bit that was set and is clear now, with the bit number as the action code.
	 */
	void fire_buttonActionEvent(int bitmask) {
		final int last;
		synchronized (eventListenerLock) {
			last = buttonBitState_;
			buttonBitState_ = bitmask;
		}
		for (int i = 0; i < 32; i++) {
			final int bit = 1 << i;
			if ((bit & bitmask) != 0 && (bit & last) == 0)
				fire_buttonPressed(i);
			else if ((bit & bitmask) == 0 && (bit & last) != 0)
				fire_buttonReleased(i);
		}
	}

	/**
	 * All seven values are passed through unchanged into JoystickEvent; no scaling or clamping
	 * happens here.
	 */
	boolean fire_joystickMoved(int x, int y, int raw_x, int raw_y,
			int precision_x, int precision_y, int angle) {
		synchronized (eventListenerLock) {
			if (!isEnabled)
				return false;

			if (joystickListenerList != null) {
				JoystickEvent event = new JoystickEvent(this, x, y, raw_x,
						raw_y, precision_x, precision_y, angle);
				for (int i = 0; i < joystickListenerList.size(); ++i) {
					IJoystickListener listener = (IJoystickListener) joystickListenerList
							.elementAt(i);
					listener.joystickMoved(event);
				}
			} // end if

			return true;
		} // end synchronized
	}

	void fire_batteryUpdate(int main_current_level, int main_max_level,
			int backup_current_level, int backup_max_level) {
		synchronized (eventListenerLock) {
			if (!isEnabled)
				return;

			if (statusListenerList != null) {
				BatteryEvent event = new BatteryEvent(this, main_current_level,
						main_max_level, backup_current_level, backup_max_level);
				for (int i = 0; i < statusListenerList.size(); ++i) {
					IStatusListener listener = (IStatusListener) statusListenerList
							.elementAt(i);
					listener.batteryUpdate(event);
				}
			} // end if
		} // end synchronized
	}

	void fire_connectionEvent(Configuration conf) {
		synchronized (eventListenerLock) {
			if (!isEnabled)
				return;

			if (statusListenerList != null) {
				ControllerEvent event = new ControllerEvent(this);
				for (int i = 0; i < statusListenerList.size(); ++i) {
					IStatusListener listener = (IStatusListener) statusListenerList
							.elementAt(i);
					listener.connected(event);
				}
			} // end if
		} // end synchronized
	}

	/**
	 * The disconnect event is sent before the connection fields are cleared, so listeners can
	 * still call getDeviceName or getStreamConnector while handling it.
	 */
	void fire_disconnectionEvent() {
		synchronized (eventListenerLock) {
			if (isEnabled && statusListenerList != null) {
				DisconnectEvent event = new DisconnectEvent(this,
						isUnexpectedDisconnect);
				for (int i = 0; i < statusListenerList.size(); ++i) {
					IStatusListener listener = (IStatusListener) statusListenerList
							.elementAt(i);
					listener.disconnected(event);
				}
			} // end if
			buttonBitState_ = 0;
		} // end synchronized
		// Both connection references are cleared under connectionLock so isConnected reports false
		// once this method returns.
		synchronized (connectionLock) {
			reader = null;
			eventAdapter_ = null;
		} // end synchronized
		// Reset to true after each disconnect: only a later disconnect() call marks the next
		// disconnection as expected.
		isUnexpectedDisconnect = true;
	}

	/*
	 * Connection methods
	 */

	public boolean isConnected() {
		// Exactly one of eventAdapter_ and reader is expected to be set; either one counts as a
		// live connection.
		synchronized (connectionLock) {
			return (eventAdapter_ != null && eventAdapter_.isConnected())
					|| (reader != null && reader.isConnected());
		}
	}

	/**
	 * Throws IllegalStateException when already connected. An EventAdapter connector is driven
	 * directly; any other connector is read by a ZcpProtocolHandler thread.
	 */
	public void connect(IStreamConnector connector) throws SecurityException,
			IOException {
		synchronized (connectionLock) {
			if (isConnected()) {
				throw new IllegalStateException();
			}

			// A null connector fails this instanceof check, so the null test in the else branch is
			// what rejects it.
			if (connector instanceof EventAdapter) {
				EventAdapter adpt = (EventAdapter) connector;
				adpt.setController(this);
				adpt.connect();
				// Stored only after adpt.connect() returns, so a failing connect leaves the
				// controller unconnected.
				eventAdapter_ = adpt;
			} else {
				if (connector == null) {
					throw new NullPointerException();
				}

				reader = new ZcpProtocolHandler(this, connector);
				reader.start();
				try {
					// Blocks until the handler thread has validated the connection; an interrupt
					// is only logged, and the checks below still run.
					reader.waitForValidation();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final Throwable connectionException = reader
						.getConnectionException();
				// Security and I/O errors from the handler thread are rethrown on the calling
				// thread; other kinds fall through to the validity check.
				if (connectionException != null) {
					if (connectionException instanceof SecurityException) {
						throw (SecurityException) connectionException;
					} else if (connectionException instanceof IOException) {
						throw (IOException) connectionException;
					}
				}
				if (!reader.isValidConnection()) {
					throw new IOException();
				}

				// Every output starts off after a stream connection; the EventAdapter path does
				// not reset this array.
				Arrays.fill(digitalOutputState4_, false);
			}
		}
	}

	public void disconnect() throws IOException {
		synchronized (connectionLock) {
			if (isConnected()) {
				// Set before tearing down so the DisconnectEvent marks this disconnection as
				// requested.
				isUnexpectedDisconnect = false;

				if (eventAdapter_ != null) {
					eventAdapter_.disconnect();
					eventAdapter_ = null;
				} else {
					try {
						final ZcpProtocolHandler thisReader = reader;
						thisReader.stop();
						try {
							// The wait is bounded by JOIN_TIMEOUT_MS (5000 ms) so a handler thread
							// that never stops cannot hang the caller; an interrupt ends the wait
							// early.
							thisReader.join(JOIN_TIMEOUT_MS, connectionLock);
						} catch (InterruptedException e) {
						}
					} finally {
						// Cleared in finally so reader is dropped even if stop or join throws.
						reader = null;
					}
				}
			}
		}
	}

	/**
	 * Always false for EventAdapter connections and when not connected.
	 */
	boolean supportsSetDeviceLocalNameRequest() {
		synchronized (connectionLock) {
			return (eventAdapter_ != null) ? false
					: (!isConnected() ? false : reader
							.supportsSetDeviceLocalNameMessageRequest());
		}
	}

	boolean setDeviceName(String deviceName) {
		synchronized (connectionLock) {
			return (eventAdapter_ != null) ? false
					: (!isConnected() ? false : reader
							.setDeviceLocalName(deviceName));
		}
	}

	private static String libraryVersion;

	public static String getLibraryVersion() {
		// The version is cached after the first call, including the "0.0.0" fallback when the
		// resource is missing or unreadable.
		if (libraryVersion == null) {
			String lv = "0.0.0";
			InputStream in;
			try {
				in = Controller.class.getResourceAsStream("/zcv");
				if (in != null) {
					// Reads at most 16 bytes of the resource; a longer version is cut off.
					final int vlen = 16;
					byte[] vbuf = new byte[vlen];
					int off = 0, n;
					while ((off < vlen)
							&& ((n = in.read(vbuf, off, vlen - off)) >= 0)) {
						off += n;
					}
					// Unfilled bytes stay zero and are removed by trim(), as are spaces; text
					// after the first newline is dropped.
					lv = new String(vbuf);
					int idx;
					if ((idx = lv.indexOf('\n')) >= 0) {
						lv = lv.substring(0, idx);
					}
					lv = lv.trim();
				}
			} catch (IOException e) {
			}
			libraryVersion = lv;
		}

		return libraryVersion;
	}

	public String getDeviceName() {
		String result = null;
		synchronized (connectionLock) {
			if (isConnected()) {
				// Name, URI and connector all come from whichever path is live; each returns null
				// when not connected.
				if (reader != null) {
					result = reader.getConnector().getName();
				} else if (eventAdapter_ != null) {
					result = eventAdapter_.getName();
				}
			}
		}
		return result;
	}

	public String getDeviceUri() throws IOException {
		String result = null;
		synchronized (connectionLock) {
			if (isConnected()) {
				if (reader != null) {
					result = reader.getConnector().getUri();
				} else if (eventAdapter_ != null) {
					result = eventAdapter_.getUri();
				}
			}
		}
		return result;
	}

	public IStreamConnector getStreamConnector() {
		IStreamConnector result = null;
		synchronized (connectionLock) {
			if (isConnected()) {
				if (reader != null) {
					result = reader.getConnector();
				} else if (eventAdapter_ != null) {
					result = eventAdapter_;
				}
			}
		}
		return result;
	}

	/**
	 * Activates the digital output linked with specified button.
	 * 
	 * @param actionCode
	 *            an action code linked with a specific button.
	 * @return <code>RESULT_NOT_CONNECTED</code> if not connected, otherwise
	 *         the handshake result code of the request.
	 * @throws IOException
	 *             if any I/O error occurs.
	 */
	public int digitalOutputActivate(int actionCode) throws IOException {
		return setDigitalOutput4(actionCode, true);
	}

	/**
	 * Inactivates the digital output linked with specified button.
	 * 
	 * @param actionCode
	 *            an action code linked with a specific button.
	 * @return <code>RESULT_NOT_CONNECTED</code> if not connected, otherwise
	 *         the handshake result code of the request.
	 * @throws IOException
	 *             if any I/O error occurs.
	 */
	public int digitalOutputInactivate(int actionCode) throws IOException {
		return setDigitalOutput4(actionCode, false);
	}

	private int setDigitalOutput4(int actionCode, boolean state)
			throws IOException {
		ZcpProtocolHandler reader_;
		synchronized (connectionLock) {
			if (!isConnected())
				return RESULT_NOT_CONNECTED;
			// Throws IllegalArgumentException for any action code except FIRE, A, B or C, before
			// anything is sent.
			digitalOutputState4_[getDigitalOutput4NumberByButtonCode(actionCode)] = state;
			// The report is sent after connectionLock is released, so the whole four-output array
			// is sent, including changes other threads made.
			reader_ = reader;
		}
		// A stream connection gets priority; if neither path exists at send time,
		// HANDSHAKE_ERR_UNSUPPORTED_REQUEST is returned.
		return (reader_ != null) ? reader_.sendDigitalOutputReport(digitalOutputState4_)
				: (eventAdapter_ != null) ? eventAdapter_
						.sendDigitalOutputReport(digitalOutputState4_)
						: HANDSHAKE_ERR_UNSUPPORTED_REQUEST;
	}

	/**
	 * Maps FIRE, A, B and C to output indexes 0 to 3 of the four-element state array.
	 */
	private int getDigitalOutput4NumberByButtonCode(int actionCode) {
		switch (actionCode) {
		case GAME_FIRE:
			return 0;
		case GAME_A:
			return 1;
		case GAME_B:
			return 2;
		case GAME_C:
			return 3;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Negative result codes cannot clash with the handshake codes, which are 0 or greater.
	 */
	public static final int RESULT_NOT_CONNECTED = -1;

	public static final int RESULT_UNKNOWN_HANDSHAKE = -2;

	public static final int RESULT_PROTOCOL_VERSION_MISMATCH = -3;

	// Disconnect timeouts
	private static final long JOIN_TIMEOUT_MS = 5000;

	static final boolean DEBUG = false;

}
