package com.ixrilia.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The ixrilia HID controller as a caller uses it: an IxriliaActivity hands the platform's key and
 * motion events on, a device search offers the game pads and keyboards, and a Controller connected
 * to one fires button and joystick events to the caller's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class IxriliaHidJobsTest {

	/** The caller's listeners: every event as a line. */
	static class Events implements IButtonListener, IJoystickListener, IStatusListener {
		/**
		 * The listeners may be called from the controller's reading thread, so every access is
		 * synchronized.
		 */
		final List<String> got = new ArrayList<String>();

		Events(Controller controller) {
			controller.addButtonListener(this);
			controller.addJoystickListener(this);
			controller.addStatusListener(this);
		}

		public synchronized void buttonPressed(ButtonEvent e) { got.add("pressed " + e.getActionCode()); }
		public synchronized void buttonReleased(ButtonEvent e) { got.add("released " + e.getActionCode()); }
		public synchronized void joystickMoved(JoystickEvent e) {
			got.add("joystick " + e.getX() + "," + e.getY() + " angle " + e.getAngle());
		}
		public synchronized void batteryUpdate(BatteryEvent e) {
			got.add("battery " + e.getMainCurrentLevel() + "/" + e.getMainMaxLevel());
		}
		public synchronized void connected(ControllerEvent e) { got.add("connected"); }
		public synchronized void disconnected(DisconnectEvent e) { got.add("disconnected unexpected=" + e.isUnexpected()); }

		/**
		 * Copying and clearing under one lock means an event that arrives in between is not lost.
		 */
		synchronized List<String> take() {
			List<String> copy = new ArrayList<String>(got);
			got.clear();
			return copy;
		}
	}

	private IxriliaActivity activity;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Keys and motion reach the HID controller only through this activity's dispatch methods.
		activity = Robolectric.buildActivity(IxriliaActivity.class).setup().get();
	}

	private static void addDevice(int id, String name, int sources, int keyboardType) {
		InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name).setDescriptor("d" + id)
				.setExternal(true).setSources(sources).setKeyboardType(keyboardType).build();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
	}

	/** The connector the device search offers under this name. */
	private static IStreamConnector find(String name) throws Exception {
		AndroidDeviceSearch search = new AndroidDeviceSearch();
		// The search names each device as "name(id)", which is what find matches.
		search.findDevices(null);
		for (IStreamConnector connector : search.getStreamConnectorList()) {
			if (connector.getName().equals(name)) {
				return connector;
			}
		}
		throw new AssertionError(name + " not in " + search.getStreamConnectorList());
	}

	/** A key of a device as the system gives it. */
	private static KeyEvent key(int deviceId, int action, int keyCode, int repeat, int flags) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, keyCode, repeat, 0, deviceId, 0, flags, InputDevice.SOURCE_GAMEPAD);
	}

	private static boolean press(IxriliaActivity activity, int deviceId, int keyCode) {
		boolean down = activity.dispatchKeyEvent(key(deviceId, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.FLAG_FROM_SYSTEM));
		boolean up = activity.dispatchKeyEvent(key(deviceId, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.FLAG_FROM_SYSTEM));
		// Both events are sent before combining, so a consumed down never leaves its up unsent.
		return down && up;
	}

	private static MotionEvent stick(int deviceId, float x, float y) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, deviceId, 0,
				InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void gamePadKeysAndStickBecomeControllerEvents() throws Exception {
		addDevice(5, "Mojing", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NONE);
		Controller controller = new Controller(Controller.CONTROLLER_1);
		Events events = new Events(controller);
		controller.connect(find("Mojing(5)"));
		try {
			assertTrue(controller.isConnected());
			// The default settings give the game pad 9 buttons.
			assertEquals(9, controller.getConfiguration().getButtonCount());
			assertEquals(Arrays.asList("connected"), events.take());

			// Mapped per IxriliaHIDDefaultSettings.xml: BUTTON_A is GAME_A, the stick is -100..100
			// with its angle counterclockwise from right (up is negative y on the device).
			assertTrue(press(activity, 5, KeyEvent.KEYCODE_BUTTON_A));
			// This DPAD_UP repeat is consumed but fires no listener event.
			assertTrue(activity.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 3, KeyEvent.FLAG_FROM_SYSTEM)));
			// Scaled to -100..100: x 1 gives 100 and y -1 gives -100, and up-right is 45 degrees.
			assertTrue(activity.dispatchGenericMotionEvent(stick(5, 1f, -1f)));
			// 0.05 would scale to 5, yet it is reported as 0,0 with angle 0.
			assertTrue(activity.dispatchGenericMotionEvent(stick(5, 0.05f, 0f)));
			assertEquals(Arrays.asList("pressed " + Controller.GAME_A, "released " + Controller.GAME_A,
					"joystick 100,-100 angle 45", "joystick 0,0 angle 0"), events.take());

			// Not from the system, from another device, or a key the device has no button for:
			// the activity handles it as usual.
			assertFalse(activity.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0)));
			assertFalse(press(activity, 9, KeyEvent.KEYCODE_BUTTON_A));
			assertFalse(press(activity, 5, KeyEvent.KEYCODE_VOLUME_UP));
			assertTrue(events.take().isEmpty());
		} finally {
			controller.disconnect();
		}
		assertEquals(Arrays.asList("disconnected unexpected=false"), events.take());
		// After disconnect, the device's keys go back to the activity unhandled.
		assertFalse(press(activity, 5, KeyEvent.KEYCODE_BUTTON_A));
	}

	/**
	 * Connects a keyboard-type device on a worker thread, answering the check dialog with the keys
	 * given, as the user would.
	 */
	private void connectAnswering(final Controller controller, final IStreamConnector connector, int... keys)
			throws Exception {
		// connect blocks until the check dialog is answered, so it runs off the test thread while
		// the main looper is driven here.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		Future<Void> connecting = worker.submit(new Callable<Void>() {
			public Void call() throws Exception {
				controller.connect(connector);
				return null;
			}
		});
		Dialog dialog = null;
		long end = System.currentTimeMillis() + 5000;
		// The main looper has to be idled for the dialog to show; the wait gives up after 5 s.
		while (!(dialog instanceof HidDeviceCheckDialog && dialog.isShowing()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(dialog instanceof HidDeviceCheckDialog);
		for (int keyCode : keys) {
			// The keys are sent as device 6, the keyboard-type device the check test adds.
			dialog.dispatchKeyEvent(key(6, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.FLAG_FROM_SYSTEM));
			dialog.dispatchKeyEvent(key(6, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.FLAG_FROM_SYSTEM));
		}
		// Lets the dialog finish handling the answer before waiting for connect.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// Rethrows any exception that connect threw on the worker.
			connecting.get();
		} finally {
			worker.shutdown();
		}
		// The check asked the activity to remove its dialog; Robolectric's removeDialog only forgets
		// it, where the platform's also dismisses it.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkDialogTellsAKeyboardFromAnArcadeStick() throws Exception {
		// A keyboard-type device is what makes connect ask the check dialog.
		addDevice(6, "MTK BT HID", InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
		IStreamConnector connector = find("MTK BT HID(6)");
		Controller controller = new Controller(Controller.CONTROLLER_1);
		Events events = new Events(controller);

		// Enter: a keyboard, whose Z key is GAME_A.
		connectAnswering(controller, connector, KeyEvent.KEYCODE_ENTER);
		assertTrue(press(activity, 6, KeyEvent.KEYCODE_Z));
		// The same controller is reused for the next connection, so it must be disconnected first.
		controller.disconnect();
		assertEquals(Arrays.asList("connected", "pressed " + Controller.GAME_A, "released " + Controller.GAME_A,
				"disconnected unexpected=false"), events.take());

		// A key pair only an arcade stick types (W then E): its button 2 types H when pressed and
		// R when released; the keyboard's Space (GAME_FIRE) is no arcade key.
		connectAnswering(controller, connector, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E);
		try {
			assertTrue(press(activity, 6, KeyEvent.KEYCODE_H));
			// The H press and the R press together give one pressed and one released GAME_A.
			assertTrue(press(activity, 6, KeyEvent.KEYCODE_R));
			assertFalse(press(activity, 6, KeyEvent.KEYCODE_SPACE));
		} finally {
			controller.disconnect();
		}
		assertEquals(Arrays.asList("connected", "pressed " + Controller.GAME_A, "released " + Controller.GAME_A,
				"disconnected unexpected=false"), events.take());
	}
}
