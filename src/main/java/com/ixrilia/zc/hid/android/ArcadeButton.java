package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;

import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

/**
 * A button of an arcade controller that works as a keyboard: each of its keys types one letter
 * when it is pressed and another when it is released (the pairs HidDeviceCheckDialog checks for).
 * The arcade keys are named below; 0 is no key.
 */
public class ArcadeButton extends HidButton {

    public static final int ARCADE_KEY_UP = 1;
    public static final int ARCADE_KEY_RIGHT = 2;
    public static final int ARCADE_KEY_DOWN = 3;
    public static final int ARCADE_KEY_LEFT = 4;
    public static final int ARCADE_KEY_BUTTON1 = 5;
    public static final int ARCADE_KEY_BUTTON2 = 6;
    public static final int ARCADE_KEY_BUTTON3 = 7;
    public static final int ARCADE_KEY_BUTTON4 = 8;
    public static final int ARCADE_KEY_BUTTON5 = 9;
    public static final int ARCADE_KEY_BUTTON6 = 10;
    public static final int ARCADE_KEY_BUTTON7 = 11;
    public static final int ARCADE_KEY_BUTTON8 = 12;

    /** No key, for arcade key 0 or one out of range. */
    private static final int[] NO_KEYS = { KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_UNKNOWN };

    private final int arcadeKey;

    public ArcadeButton(final int buttonCode, final String label,
        final int arcadeKey) {
        // The super constructor gets the press key, so getAndroidKeyCode() always equals
        // getPressKeyCode().
        super(buttonCode, label, keyCodes(arcadeKey)[0]);
        this.arcadeKey = arcadeKey;
    }

    /**
     * The key typed on press and on release: arcade key n is the n-th pair HidDeviceCheckDialog
     * checks for.
     */
    private static int[] keyCodes(final int arcadeKey) {
        // Arcade keys start at 1, so key 1 takes pair 0 of mArcadeKeySet. A key of 0, a negative
        // key or a key past the set's length gives KEYCODE_UNKNOWN for both press and release.
        return (arcadeKey > 0 && arcadeKey <= HidDeviceCheckDialog.mArcadeKeySet.length)
            ? HidDeviceCheckDialog.mArcadeKeySet[arcadeKey - 1] : NO_KEYS;
    }

    public int getPressKeyCode() {
        // Looked up on each call rather than stored, so it reads mArcadeKeySet as it is at that
        // moment.
        return keyCodes(arcadeKey)[0];
    }

    public int getReleaseKeyCode() {
        return keyCodes(arcadeKey)[1];
    }
}
