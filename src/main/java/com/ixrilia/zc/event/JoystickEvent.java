/*
 * Holds one joystick reading of a controller as an immutable event. The constructor passes the
 * source to ControllerEvent and stores all seven values as given, with no range check. Each getter
 * returns one value unchanged.
 */
package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * The controller's joystick moved: its position, the raw readings with their precision, and the
 * direction angle in degrees.
 */
public class JoystickEvent extends ControllerEvent {

    private final int x;
    private final int y;
    private final int rawX;
    private final int rawY;
    private final int precisionX;
    private final int precisionY;
    private final int angle;

    public JoystickEvent(final Controller s, final int x, final int y,
        final int rawX, final int rawY, final int precisionX,
        final int precisionY, final int angle) {
        super(s);
        this.x = x;
        this.y = y;
        this.rawX = rawX;
        this.rawY = rawY;
        this.precisionX = precisionX;
        this.precisionY = precisionY;
        this.angle = angle;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRawX() {
        return rawX;
    }

    public int getRawY() {
        return rawY;
    }

    public int getPrecisionX() {
        return precisionX;
    }

    public int getPrecisionY() {
        return precisionY;
    }

    public int getAngle() {
        return angle;
    }

    @Override
    public String toString() {
        // Only x, y and angle are appended to the ControllerEvent text, so raw readings and
        // precision never show; for example, x=5, y=-3, angle=90 gives the base text followed by
        // ",x=5,y=-3,angle=90".
        return super.toString() + ",x=" + x + ",y=" + y + ",angle=" + angle;
    }
}
