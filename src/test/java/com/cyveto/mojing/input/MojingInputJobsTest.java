/*
 * Drives the Mojing input library through a Robolectric activity the way a caller would, and
 * checks the callbacks it receives. setUp clears the library's static singletons and grants
 * BLUETOOTH_CONNECT, so each test connects from scratch. pairPad fakes a bonded Bluetooth device
 * and registers an InputDevice for it. key and stick build events that carry that device's id.
 * PadActivity hands each platform event to the manager first and records every callback as a
 * string, so the assertions can compare the exact order of mapped events.
 */
package com.cyveto.mojing.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.base.MojingInputCallback;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactory;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactoryForUnreal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Mojing input library as a caller uses it: an activity that implements MojingInputCallback
 * connects the manager with the default input map and hands it the platform's events.
 */
@RunWith(RobolectricTestRunner.class)
public class MojingInputJobsTest {

	/** The caller: gets the mapped events, hands the platform's events to the manager first. */
	public static class PadActivity extends Activity implements MojingInputCallback {
		/**
		 * One entry per callback, in arrival order; the assertions compare whole lists, so the
		 * text format of each entry matters.
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Falls back to the Activity's own handling only when the manager returns false.
			return MojingInputManager.getMojingInputManager().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			return MojingInputManager.getMojingInputManager().dispatchGenericMotionEvent(event)
					|| super.dispatchGenericMotionEvent(event);
		}

		public void onMojingDeviceAttached(String name) { got.add("attached " + name); }
		public void onMojingDeviceDetached(String name) { got.add("detached " + name); }
		public boolean onMojingKeyUp(String name, int keyCode) { got.add("up " + name + " " + keyCode); return true; }
		public boolean onMojingKeyDown(String name, int keyCode) { got.add("down " + name + " " + keyCode); return true; }
		public boolean onMojingKeyLongPress(String name, int keyCode) { got.add("long " + name + " " + keyCode); return true; }
		public boolean onMojingMove(String name, int axis, float value) { got.add("move " + name + " " + axis + " " + value); return true; }
		/**
		 * The three-axis variant records only the device name, so an assertion can tell that it
		 * was called but not with which values.
		 */
		public boolean onMojingMove(String name, int id, float x, float y, float z) { got.add("move3 " + name); return true; }
		public void onBluetoothAdapterStateChanged(int state) { got.add("bt " + state); }
	}

	/**
	 * Shared by the InputDevice built in pairPad and the events built by key and stick, which find
	 * that device again through InputDevice.getDevice(PAD_ID).
	 */
	private static final int PAD_ID = 7;

	@Before
	public void setUp() {
		// The library keeps its manager, factories and map as process-wide singletons.
		ReflectionHelpers.setStaticField(MojingInputManager.class, "mManager", null);
		// Each static field is set to null, so no manager, factory or config left by an earlier
		// test in the same process is reused.
		ReflectionHelpers.setStaticField(MojingInputManager.class, "mInputManagerSlave", null);
		ReflectionHelpers.setStaticField(MojingBluetoothFactory.class, "mFactory", null);
		ReflectionHelpers.setStaticField(MojingBluetoothFactoryForUnreal.class, "mFactory", null);
		ReflectionHelpers.setStaticField(MojingInputConfig.class, "mConfig", null);
		// Bluetooth name and bonded-device queries need BLUETOOTH_CONNECT on newer API levels, so
		// it is granted before any Bluetooth shadow is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
	}

	/** A paired Bluetooth game pad named name, and the input device the system made of it. */
	private static void pairPad(String bluetoothName, String inputName) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An enabled adapter is why the first test can expect a "bt STATE_ON" callback after
		// Connect.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(bluetoothName);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// Only this one device is reported as bonded, so the library sees exactly one Bluetooth
		// pad.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The input-side name can differ from the Bluetooth name, which the second test uses; the
		// X, Y and Z ranges of -1 to 1 match the values that stick sends.
		InputDevice pad = InputDeviceBuilder.newBuilder().setId(PAD_ID).setName(inputName).setDescriptor("pad7")
				.setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build();
		// Registering with the shadow InputManager is what lets InputDevice.getDevice(PAD_ID) find
		// this pad later.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
	}

	/** A key of the pad as the system gives it: from its device id, with FLAG_FROM_SYSTEM. */
	private static KeyEvent key(int action, int keyCode, long downTime, long eventTime, int repeat) {
		// The arguments are meta state 0, device PAD_ID and scan code 0; the repeat count and the
		// gap between downTime and eventTime are what vary between calls, so a held key can be
		// timed.
		KeyEvent event = new KeyEvent(downTime, eventTime, action, keyCode, repeat, 0, PAD_ID, 0,
				KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_GAMEPAD);
		// Robolectric's getDevice() answers only what its shadow is given.
		shadowOf(event).setDevice(InputDevice.getDevice(PAD_ID));
		return event;
	}

	/**
	 * One pointer, ACTION_MOVE, stamped with the current uptime and carrying no history; only the
	 * three axis values vary between calls.
	 */
	private static MotionEvent stick(float x, float y, float z) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
		coords[0].setAxisValue(MotionEvent.AXIS_Z, z);
		long now = SystemClock.uptimeMillis();
		// Device PAD_ID and source SOURCE_JOYSTICK tie the motion to the pad registered in
		// pairPad.
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f,
				PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
		// Set for the same reason as in key: without it, getDevice would not answer with the pad.
		shadowOf(event).setDevice(InputDevice.getDevice(PAD_ID));
		return event;
	}

	@Test
	public void padKeysAndStickReachTheCallerAsMappedEvents() {
		// The same name on both sides, so the pad is listed under "Mojing".
		pairPad("Mojing", "Mojing");
		// the pad's keyboard part: a second input device under the same name
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder
				.newBuilder().setId(8).setName("Mojing").setDescriptor("pad8").setExternal(true)
				.setSources(InputDevice.SOURCE_KEYBOARD).build());
		// The activity exists before Connect because Connect takes it as the callback receiver.
		PadActivity activity = Robolectric.buildActivity(PadActivity.class).setup().get();
		// Both tests use this order: get the manager by type, add the Bluetooth protocol, then
		// connect with the activity and a default map.
		MojingInputManager manager = MojingInputManager.getMojingInputManager(MojingInputManager.InputManager_Type_Normal);
		manager.AddProtocal(MojingInputManager.Protocol_Bluetooth);
		manager.Connect(activity, MojingInputManager.GetDefaultInputmapFile(activity));

		// The device name passed to callbacks is the input device's name, a slash, and its
		// descriptor: "Mojing" + "/" + "pad7".
		String name = "Mojing/pad7";
		assertTrue(activity.got.toString(), activity.got.contains("attached " + name));
		// The keyboard device with id 8 is attached as its own device, "Mojing/pad8".
		assertTrue(activity.got.toString(), activity.got.contains("attached Mojing/pad8"));
		assertTrue(activity.got.toString(), activity.got.contains("bt " + BluetoothAdapter.STATE_ON));

		// Cleared so the list below holds only what the dispatched events produce.
		activity.got.clear();
		long t = SystemClock.uptimeMillis();
		// The first down is consumed, so the activity's dispatch returns true.
		assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, t, t, 0)));
		// Held: a repeat before the map's 3000 ms is no long press, one after it is.
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, t, t + 500, 1));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, t, t + 3500, 2));
		// The up at t + 3600 closes the press, so "up" follows "long" and the 500 ms repeat adds
		// nothing.
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, t, t + 3600, 0));
		// The stick is a 4-way D-pad (tagged with the axis set's DesCode); axis Z, which no rule
		// uses, passes through unchanged.
		activity.dispatchGenericMotionEvent(stick(1f, 0.2f, 0f));
		// Returning the stick to the centre releases the D-pad key that (1, 0.2) pressed, where X
		// dominates and gives RIGHT.
		activity.dispatchGenericMotionEvent(stick(0f, 0f, 0f));
		// X and Y stay at zero here, so no D-pad key is sent; only the Z change is reported.
		activity.dispatchGenericMotionEvent(stick(0f, 0f, 0.5f));
		// The code 96 is KEYCODE_BUTTON_A's own value, so the default map hands button A through
		// unchanged; no "move3" entry is expected.
		assertEquals(java.util.Arrays.asList(
				"down " + name + " 96", "long " + name + " 96", "up " + name + " 96",
				"down " + name + "/0 " + KeyEvent.KEYCODE_DPAD_RIGHT, "up " + name + "/0 " + KeyEvent.KEYCODE_DPAD_RIGHT,
				"move " + name + " " + MotionEvent.AXIS_Z + " 0.5"), activity.got);

		manager.Disconnect();
		// Once disconnected, the manager no longer consumes the same key and returns false.
		assertFalse(manager.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, t, t, 0)));
	}

	@Test
	public void unrealVariantLeavesHidPadsToTheEngineAndTellsTheSdk() throws Exception {
		// A Mojing pad the system lists only under its generic HID name.
		pairPad("Mojing", "MTK BT HID");
		PadActivity activity = Robolectric.buildActivity(PadActivity.class).setup().get();
		// The Unreal variant is selected by type and paired with the Unreal default map below.
		MojingInputManager manager = MojingInputManager.getMojingInputManager(MojingInputManager.InputManager_Type_For_Unreal);
		manager.AddProtocal(MojingInputManager.Protocol_Bluetooth);
		// Cleared before Connect, so logged() can only match a message written by this connection.
		ShadowLog.clear();
		manager.Connect(activity, MojingInputManager.GetDefaultInputmapFileForUnreal(activity));
		try {
			// The count message can appear after Connect returns, so the log is polled every 50 ms
			// for up to 5 seconds.
			long end = System.currentTimeMillis() + 5000;
			while (!logged("Mojing2 count 1") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(logged("Mojing2 count 1"));
			long t = SystemClock.uptimeMillis();
			// A key from the HID pad is not consumed and no callback reaches the activity: the pad
			// is left to the engine.
			assertFalse(manager.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, t, t, 0)));
			assertTrue(activity.got.isEmpty());
		} finally {
			// In finally, so the shared manager is disconnected even when an assertion fails.
			manager.Disconnect();
		}
	}

	/**
	 * Needs an exact match on the message of a MojingSDK-tagged log entry; a message that only
	 * contains the text does not count.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MojingSDK")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
