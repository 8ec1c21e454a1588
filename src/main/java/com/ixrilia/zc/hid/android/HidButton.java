package com.ixrilia.zc.hid.android;

/**
 * A button of a HID device: the Android key code it sends, and the controller button code and
 * label it stands for.
 */
public class HidButton {

    private final int buttonCode;
    private final String label;
    /**
     * The code the device sends, kept apart from buttonCode, which is what the controller reports
     * for it.
     */
    private final int androidKeyCode;

    public HidButton(final int buttonCode, final String label,
        final int androidKeyCode) {
        this.buttonCode = buttonCode;
        this.label = label;
        this.androidKeyCode = androidKeyCode;
    }

    public int getButtonCode() {
        return buttonCode;
    }

    public String getLabel() {
        return label;
    }

    public int getAndroidKeyCode() {
        return androidKeyCode;
    }
}
