/*
 * Parses one fixed JSON input map with MojingInputConfig and checks what it yields: the key map,
 * lookups by device name and connection, clamped usage values, and the ordered list of axis rules.
 * The axis rules are then driven directly with stick values. Recorder, a subclass of the normal
 * manager, logs every key and move call it receives as a string. The stick test also builds a
 * 4-key rule by hand to compare its sectors with those of the 8-key rule.
 */
package com.cyveto.mojing.input.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.cyveto.mojing.input.MojingInputManagerForNormal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the Mojing input job rests on: reading an input map, and turning a stick into D-pad
 * keys by its direction.
 */
@RunWith(RobolectricTestRunner.class)
public class MojingInputRulesTest {

	/**
	 * One joystick type for device "Pad" over bluetooth: key 99 (KEYCODE_BUTTON_X) to 23, a D-pad
	 * axis set on axes 0/1 with DesCode 5 and a centre key, a plain axis set on axes 11/14 with
	 * DesCode 6, and one GAS axis from 22 to 17. The usage values are set below their floors.
	 */
	private static final String MAP = "{ \"JoyStickTypeList\": [ {"
			+ " \"ClassName\": \"Mojing2\", \"Connection\": \"bluetooth\","
			+ " \"KeyMap\": [ { \"KeyName\": \"KEYCODE_BUTTON_X\", \"SrcCode\": 99, \"DesCode\": 23 } ],"
			+ " \"AxisMap\": { \"TranslationType\": 1,"
			+ "  \"AxisSetList\": [ { \"JoystickToGamepad\": 2, \"DesCode\": 5, \"AxisX\": 0, \"AxisY\": 1,"
			+ "   \"AxisValueRangeMax\": 1, \"AxisValueRangeMin\": -1, \"DPAD_UP\": 19, \"DPAD_DOWN\": 20,"
			+ "   \"DPAD_LEFT\": 21, \"DPAD_RIGHT\": 22, \"DPAD_RIGHT_UP\": 91, \"DPAD_RIGHT_DOWN\": 92,"
			+ "   \"DPAD_LEFT_UP\": 93, \"DPAD_LEFT_DOWN\": 94, \"USEDPAD_CENTER\": 1, \"DPAD_CENTER\": 23 },"
			+ "   { \"JoystickToGamepad\": 0, \"DesCode\": 6, \"AxisX\": 11, \"AxisY\": 14,"
			+ "   \"AxisValueRangeMax\": 1, \"AxisValueRangeMin\": -1 } ],"
			+ "  \"AxisList\": [ { \"AxisName\": \"GAS\", \"AxisDesCode\": 17, \"AxisSrcCode\": 22,"
			+ "   \"AxisValueRangeMax\": 1, \"AxisValueRangeMin\": 0 } ] },"
			+ " \"JoyStickList\": [ \"Pad\" ],"
			+ " \"InputUsage\": { \"LongPressMS\": 20, \"RepeatInterval\": 1, \"UsageType\": 7 } } ],"
			+ " \"Usage\": { \"EnableAllHidDevice\": false } }";

	/** The manager side of a device: records the key events a translation sends. */
	private static class Recorder extends MojingInputManagerForNormal {
		/**
		 * Tests read and clear this list directly, so each translation's output can be asserted in
		 * order.
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		public boolean onKeyDown(String deviceName, int keyCode) { got.add("down " + deviceName + " " + keyCode); return true; }

		@Override
		public boolean onKeyUp(String deviceName, int keyCode) { got.add("up " + deviceName + " " + keyCode); return true; }

		@Override
		public boolean onMove(String deviceName, int axis, float x, float y, float z) { got.add("move " + axis + " " + x + " " + y + " " + z); return true; }
	}

	@Test
	public void inputMapGivesKeyMapAxisRulesAndClampedUsage() {
		MojingInputConfig config = new MojingInputConfig();
		config.ParseMap(MAP);

		assertEquals(23, config.getKeyMap("Pad").get(KeyEvent.KEYCODE_BUTTON_X, -1));
		// An unknown device gets an empty map rather than null, so size() can be called on it.
		assertEquals(0, config.getKeyMap("Other").size());
		assertFalse(config.bEnableAllHidDevice);
		// The lookup needs both the device name and the connection; "usb" is not in the map.
		assertNull(config.getConfig("Pad", "usb"));

		MojingInputConfig.InputDeviceConfig pad = config.getConfig("Pad", "bluetooth");
		assertEquals("Mojing2", pad.mClassName);
		// Too short a long press and repeat interval are raised to their floors; an unknown usage
		// keeps the 5-key default.
		assertEquals(50, pad.inputUsage.getLongPressTime());
		// The map's 20 ms long press becomes 50 and its repeat interval of 1 becomes 3.
		assertEquals(3, pad.inputUsage.getRepeatInterval());
		// UsageType 7 leaves 8-direction use off.
		assertFalse(pad.inputUsage.isUsePad8Direction());

		List<AxisTranslation> rules = pad.getAxisTranslaotionList();
		// Four rules, in this order: the D-pad set, the plain set, the GAS axis, and a
		// pass-through rule at the end.
		assertEquals(4, rules.size());
		AxisTranslationGamepad stick = (AxisTranslationGamepad) rules.get(0);
		// JoystickToGamepad 2 in the map yields the 8-key D-pad type.
		assertEquals(AxisTranslation.DPAD_KEYTYPE_8_KEY, stick.mDPAD_KEYTYPE);
		// The rule takes the clamped 50 ms from the usage, not the map's 20.
		assertEquals(50, stick.mlongPressTime);
		AxisTranslationNormal axes = (AxisTranslationNormal) rules.get(1);
		// The plain set names no Z axis, so its Z source stays -1.
		assertEquals(-1, axes.mAxisZSrcCode);
		// Each axis is scaled by its own original range.
		axes.setOriginalRangeForAxis(11, 1f, -1f);
		axes.setOriginalRangeForAxis(14, 255f, 0f);
		Recorder manager = new Recorder();
		// The asserted values fit scaling each value by the map's range width over the original's:
		// 0.5 × 2 / 2 = 0.5 for axis 11, and 51 × 2 / 255 = 0.4 for axis 14. Z is 0, and the move
		// is tagged with DesCode 6.
		assertTrue(axes.dispatchGenericMotionEvent(11, 0.5f, 51f, 0f, manager, "pad"));
		assertEquals(Arrays.asList("move 6 0.5 0.4 0.0"), manager.got);
		// The third rule claims source axis 22, the GAS entry.
		assertTrue(rules.get(2).isUsedAxis(22));
		assertTrue(rules.get(3) instanceof AxisTranslationOriginal);
	}

	@Test
	public void stickDirectionPicksTheDpadKeyOfItsSector() {
		MojingInputConfig config = new MojingInputConfig();
		config.ParseMap(MAP);
		AxisTranslation eight = config.getConfig("Pad", "bluetooth").getAxisTranslaotionList().get(0);
		// Only axis 0 gets an original range; each call below passes x and y under axis id 0.
		eight.setOriginalRangeForAxis(0, 1f, -1f);
		Recorder manager = new Recorder();

		// 8 sectors of 45 degrees; y grows downwards; inside the dead zone (a quarter of the range)
		// is the centre key, sent here because the map uses it.
		float[][] moves = { { 1f, 0.3f }, { 1f, 0.9f }, { 0.3f, -1f }, { -1f, -0.8f }, { 0.1f, 0.1f } };
		for (float[] move : moves) {
			assertTrue(eight.dispatchGenericMotionEvent(0, move[0], move[1], 0f, manager, "pad"));
		}
		// The same centre position again changes nothing, so nothing is sent and the call returns
		// false; that is why the list ends with a down and no up.
		assertFalse(eight.dispatchGenericMotionEvent(0, 0.1f, 0.1f, 0f, manager, "pad"));
		// Each new sector first releases the previous key, hence the up/down pairs. Names are the
		// device name, a slash, and DesCode 5.
		assertEquals(Arrays.asList("down pad/5 22", "up pad/5 22", "down pad/5 92", "up pad/5 92", "down pad/5 19",
				"up pad/5 19", "down pad/5 93", "up pad/5 93", "down pad/5 23"), manager.got);

		// 4 sectors of 90 degrees, a diagonal counting as vertical; no centre key.
		AxisTranslationGamepad four = new AxisTranslationGamepad();
		// No DesCode is set on this hand-built rule, so its keys are tagged "pad/0".
		four.mDPAD_KEYTYPE = AxisTranslation.DPAD_KEYTYPE_4_KEY;
		four.mAxisXSrcCode = 0;
		four.mAxisYSrcCode = 1;
		four.mDPAD_UP = 19;
		four.mDPAD_DOWN = 20;
		four.mDPAD_LEFT = 21;
		four.mDPAD_RIGHT = 22;
		four.mDPAD_CENTER_DesCode = 23;
		four.setOriginalRangeForAxis(0, 1f, -1f);
		manager.got.clear();
		// (1, 0.99) gives RIGHT; (1, 1), an exact diagonal, gives DOWN; (-0.5, -1) gives UP; (-1,
		// 0.5) gives LEFT; (0, 0) only releases LEFT, because no centre key is used.
		float[][] moves4 = { { 1f, 0.99f }, { 1f, 1f }, { -0.5f, -1f }, { -1f, 0.5f }, { 0f, 0f } };
		for (float[] move : moves4) {
			four.dispatchGenericMotionEvent(0, move[0], move[1], 0f, manager, "pad");
		}
		assertEquals(Arrays.asList("down pad/0 22", "up pad/0 22", "down pad/0 20", "up pad/0 20", "down pad/0 19",
				"up pad/0 19", "down pad/0 21", "up pad/0 21"), manager.got);
	}
}
