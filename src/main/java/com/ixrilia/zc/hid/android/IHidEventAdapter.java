package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns the key and motion events of one HID device into controller events; each method returns
 * true when it used the event.
 */
public interface IHidEventAdapter {

    /**
     * The key code comes alongside the event even though the event also carries it, matching
     * Android's own onKeyDown signature.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onGenericMotionEvent(MotionEvent event);
}
