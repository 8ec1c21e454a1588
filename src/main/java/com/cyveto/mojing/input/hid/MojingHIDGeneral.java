package com.cyveto.mojing.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.MojingInputBase;

/**
 * A game pad the system already knows as an InputDevice: its key events are mapped through the
 * input map's key map and its motion events through the map's axis translations, then handed to
 * the manager under the device's unique name.
 */
public class MojingHIDGeneral extends MojingInputBase {

	protected InputDevice mInputDevice = null;

	public MojingHIDGeneral() {
	}

	@Override
	public void Init(String deviceName, String uniqueName, String connection, Object device) {
		super.Init(deviceName, uniqueName, connection, device);
		// Any other device object leaves mInputDevice null, so _Connect then fails.
		if (device instanceof InputDevice) {
			mInputDevice = (InputDevice) device;
		}
	}

	/**
	 * Connected while the system device is known; its axis ranges are taken on connecting.
	 */
	@Override
	protected boolean _Connect() {
		if (mInputDevice == null) {
			return false;
		}
		// Connects even without a translation list; the axes then get no ranges.
		_initAxes();
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		return true;
	}

	/**
	 * Gives each translation the range of the axes it uses; an axis no translation uses is passed
	 * through unchanged by the AxisTranslationOriginal at the end of the list.
	 */
	@Override
	protected void _initAxes() {
		if (mInputDevice == null || mAxisTranslationList == null) {
			return;
		}
		for (InputDevice.MotionRange range : mInputDevice.getMotionRanges()) {
			int axis = range.getAxis();
			boolean used = false;
			for (AxisTranslation translation : mAxisTranslationList) {
				// Pass-through entries are skipped here, so they get only the axes no other
				// translation claims.
				if (translation instanceof AxisTranslationOriginal) {
					continue;
				}
				// One axis may feed several translations; each of them gets its range.
				if (translation.isUsedAxis(axis)) {
					translation.setOriginalRangeForAxis(axis, range.getMax(), range.getMin());
					used = true;
				}
			}
			if (!used) {
				for (AxisTranslation translation : mAxisTranslationList) {
					if (translation instanceof AxisTranslationOriginal) {
						((AxisTranslationOriginal) translation).addAxisAndAxisValue(axis, 0f);
					}
				}
			}
		}
	}

	/**
	 * Down, up, and a held key's repeats past the long-press time as long presses, all with the
	 * mapped key code.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (mKeyMap != null) {
			// Keys missing from the map keep their own code.
			keyCode = mKeyMap.get(keyCode, keyCode);
		}
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (event.getRepeatCount() == 0) {
				mManager.onKeyDown(mUniqueName, keyCode);
			} else if (mInputDeviceConfig != null
					&& event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime()) {
				// Every repeat past the threshold fires again, so a held key gives a series of
				// long presses.
				mManager.onKeyLongPress(mUniqueName, keyCode);
			}
			// Repeats before the threshold are consumed without an event.
			return true;
		case KeyEvent.ACTION_UP:
			mManager.onKeyUp(mUniqueName, keyCode);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean handled = false;
		if (mAxisTranslationList != null) {
			for (AxisTranslation translation : mAxisTranslationList) {
				// |= lets every translation see the event even after one has handled it.
				handled |= translation.dispatchGenericMotionEvent(event, mManager, mUniqueName);
			}
		}
		return handled;
	}
}
