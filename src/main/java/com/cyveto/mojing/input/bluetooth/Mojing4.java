/*
 * Extends Mojing3 with its own type codes and filters framework joystick motion events, forwarding
 * a move only when X or Y differs from the last forwarded one.
 */
package com.cyveto.mojing.input.bluetooth;

import android.view.InputDevice;
import android.view.MotionEvent;

public class Mojing4 extends Mojing3{
    /**
     * Axis values of the last forwarded move.
     */
    protected float mxOldValuef = 0;
    protected float myOldValuef = 0;

    public Mojing4 () {
        mDeviceType = 4;
        mType = 1;
    }
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean result = false;
        if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)
                != 0) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
            float xPercent = event.getAxisValue(MotionEvent.AXIS_X);
            float yPercent = event.getAxisValue(MotionEvent.AXIS_Y);

            // Differences of 0.000001 or less count as no change; true is returned only when the
            // event is forwarded.
            if(Math.abs(xPercent - mxOldValuef) > 0.000001f || Math.abs(yPercent - myOldValuef) > 0.000001f) {
                mxOldValuef = xPercent;
                myOldValuef = yPercent;

                super.dispatchGenericMotionEvent(event);
                result = true;
            }
        }
        return result;
    }
}
