/*
 * Built by AndroidDeviceSearch with one of the two uri constants. setController must be called
 * before connect. connect registers the adapter in the platform adapter manager's list, and
 * disconnect removes it. Key and motion events then reach onKeyDown, onKeyUp and
 * onGenericMotionEvent, which turn them into controller events. Byte reading and writing are not
 * supported.
 */
package com.ixrilia.zc;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.hid.android.ArcadeButton;
import com.ixrilia.zc.hid.android.HidButton;
import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;
import com.ixrilia.zc.hid.android.HidJoystick;
import com.ixrilia.zc.hid.android.IHidEventAdapter;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import java.io.IOException;
import java.util.List;

/**
 * A game pad or keyboard-like controller the platform knows as an input device. On connecting it
 * looks up the device's HID configuration (asking the user first whether a keyboard device is a
 * keyboard or an arcade controller), then turns the device's keys into button events and its
 * joystick axes into joystick events.
 */
class AndroidHidEventAdapter extends EventAdapter implements IHidEventAdapter {

	/**
	 * These uris pick only the device kind; the device itself is identified by deviceId.
	 */
	static final String GAMEPAD_URI = "hid://gamepad/";
	static final String KEYBOARD_URI = "hid://keyboard/";

	private final int deviceId;
	private final String name;
	private final String uri;
	private Controller controller;
	private HidEventConfigure configure;
	/**
	 * volatile: set by connect and disconnect, read by the event handlers on the event thread.
	 */
	private volatile boolean connected;

	AndroidHidEventAdapter(int deviceId, String name, String uri) {
		this.deviceId = deviceId;
		this.name = name;
		this.uri = uri;
	}

	@Override
	void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUri() throws IOException {
		return uri;
	}

	private static List<IHidEventAdapter> adapters() {
		// Assumes the manager instance is the Android one; otherwise the cast throws
		// ClassCastException.
		return ((AndroidHidEventAdapterManagerImpl) HidEventAdapterManager.getInstance()).getAdapters();
	}

	@Override
	public void connect() throws SecurityException, IOException {
		InputDeviceZC device = InputDeviceZC.getDevice(deviceId);
		// The device may have gone away since the search listed it.
		if (device == null) {
			throw new IOException("Input device " + deviceId + " is gone.");
		}
		int deviceType = HidEventConfigure.DEVICE_TYPE_GAMEPAD;
		if (KEYBOARD_URI.equals(uri)) {
			// The user's answer, true for an arcade controller, selects the configuration type.
			deviceType = HidDeviceCheckDialog.waitForUserChoice(deviceId)
					? HidEventConfigure.DEVICE_TYPE_ARCADE : HidEventConfigure.DEVICE_TYPE_KEYBOARD;
		}
		HidEventConfigureManager.loadDefaultConfiguration();
		configure = HidEventConfigureManager.findForInputDeviceName(device.getName(), deviceType);
		if (configure == null) {
			throw new IOException("No HID configuration for " + device.getName() + ".");
		}

		List<HidButton> buttons = configure.getButtonList();
		// Button i takes its game action and label from the i-th configured button, so the order
		// of the list sets the indices.
		Configuration config = new Configuration();
		config.setModelName(device.getName());
		config.setButtonCount(buttons.size());
		for (int i = 0; i < buttons.size(); i++) {
			config.setButtonGameAction(i, buttons.get(i).getButtonCode());
			config.setButtonLabel(i, buttons.get(i).getLabel());
		}
		// The configuration is set first, and connected is set before the event, so listeners and
		// handlers see a complete, connected adapter.
		controller.setConfiguration(config);
		adapters().add(this);
		connected = true;
		controller.fire_connectionEvent(config);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() throws IOException {
		// A second call does nothing and fires no second event.
		if (connected) {
			connected = false;
			adapters().remove(this);
			controller.fire_disconnectionEvent();
		}
	}

	@Override
	public int sendDigitalOutputReport(boolean[] bitField) throws IOException {
		// HID devices here have no outputs: "unsupported" while connected, -1 otherwise, as
		// EventAdapter defines.
		return connected ? Controller.HANDSHAKE_ERR_UNSUPPORTED_REQUEST : -1;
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
	public byte[] read(byte[] data) throws IOException {
		throw new IOException();
	}

	@Override
	public void write(byte[] data) throws IOException {
		throw new IOException();
	}

	/**
	 * A key of this device: pressed for a button's key (repeats ignored); for an arcade
	 * controller, pressed or released by the letter its key types.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Events from other devices pass through, so several registered adapters can see the same
		// events.
		if (!connected || event.getDeviceId() != deviceId) {
			return false;
		}
		// The first matching button wins. An arcade key fires on its down event only: the press
		// key fires pressed, and the release key fires released.
		for (HidButton button : configure.getButtonList()) {
			if (button instanceof ArcadeButton) {
				ArcadeButton arcadeButton = (ArcadeButton) button;
				if (keyCode == arcadeButton.getPressKeyCode()) {
					controller.fire_buttonPressed(button.getButtonCode());
					return true;
				}
				if (keyCode == arcadeButton.getReleaseKeyCode()) {
					controller.fire_buttonReleased(button.getButtonCode());
					return true;
				}
			} else if (keyCode == button.getAndroidKeyCode()) {
				// Repeats are consumed but not fired, so a held key counts as one press.
				if (event.getRepeatCount() == 0) {
					controller.fire_buttonPressed(button.getButtonCode());
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!connected || event.getDeviceId() != deviceId) {
			return false;
		}
		for (HidButton button : configure.getButtonList()) {
			if (button instanceof ArcadeButton) {
				ArcadeButton arcadeButton = (ArcadeButton) button;
				// Up events of arcade keys are consumed without firing, since the release comes
				// from the release key's down event.
				if (keyCode == arcadeButton.getPressKeyCode() || keyCode == arcadeButton.getReleaseKeyCode()) {
					return true;
				}
			} else if (keyCode == button.getAndroidKeyCode()) {
				controller.fire_buttonReleased(button.getButtonCode());
				return true;
			}
		}
		return false;
	}

	/**
	 * Each joystick's axes, inside their flat zone taken as centred, scaled to -100..100 (the raw
	 * values are the same, with no precision of their own) and the direction angle in degrees,
	 * counterclockwise from right with up as positive.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Without joysticks the event is left for others.
		if (!connected || event.getDeviceId() != deviceId || configure.getJoystickList().isEmpty()) {
			return false;
		}
		for (HidJoystick joystick : configure.getJoystickList()) {
			// With xMin -1, xMax 1 and a value of 0.5, scale gives 1.5 / 2 * 200 - 100 = 50.
			int x = scale(axisValue(event, joystick.getXAxis(), joystick.getXFlat()),
					joystick.getXMin(), joystick.getXMax());
			int y = scale(axisValue(event, joystick.getYAxis(), joystick.getYFlat()),
					joystick.getYMin(), joystick.getYMax());
			// y is negated because a stick pushed up gives a negative y. With x = 0 and y = -100,
			// atan2(100, 0) gives 90.
			int angle = (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
			// atan2 runs from -180 to 180, so this brings the angle into 0..359.
			if (angle < 0) {
				angle += 360;
			}
			// The scaled values are passed as raw values too, with precision 0.
			controller.fire_joystickMoved(x, y, x, y, 0, 0, angle);
		}
		return true;
	}

	private static float axisValue(MotionEvent event, int axis, float flat) {
		// A negative axis number means the joystick has no such axis, and it reads as centred.
		if (axis < 0) {
			return 0f;
		}
		float value = MotionEventZC.getAxisValue(event, axis);
		// Inside the flat zone the value is 0. With a flat of 0.1, a reading of 0.05 gives 0,
		// which scales to 0 on a -1..1 range.
		return Math.abs(value) <= flat ? 0f : value;
	}

	private static int scale(float value, float min, float max) {
		// An empty or inverted range gives 0 instead of dividing by zero or less.
		if (max <= min) {
			return 0;
		}
		// The clamp keeps the result within -100..100.
		float clamped = Math.max(min, Math.min(max, value));
		return Math.round((clamped - min) / (max - min) * 200f - 100f);
	}
}
