package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;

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

    /** The key typed on press and on release, for each arcade key. */
    private static final int[][] KEY_CODES = {
        { KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_UNKNOWN },
        { KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E },
        { KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_C },
        { KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Z },
        { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Q },
        { KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_T },
        { KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_R },
        { KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_F },
        { KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N },
        { KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M },
        { KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P },
        { KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G },
        { KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_V },
    };

    private final int arcadeKey;

    public ArcadeButton(final int buttonCode, final String label,
        final int arcadeKey) {
        super(buttonCode, label, keyCodes(arcadeKey)[0]);
        this.arcadeKey = arcadeKey;
    }

    private static int[] keyCodes(final int arcadeKey) {
        return (arcadeKey > 0 && arcadeKey < KEY_CODES.length) ? KEY_CODES[arcadeKey]
            : KEY_CODES[0];
    }

    public int getPressKeyCode() {
        return keyCodes(arcadeKey)[0];
    }

    public int getReleaseKeyCode() {
        return keyCodes(arcadeKey)[1];
    }
}
