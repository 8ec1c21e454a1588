package com.ixrilia.zc.event;

/**
 * Gets the joystick events of a controller.
 */
public interface IJoystickListener {

    /**
     * Called for each move, and the event carries both the scaled and the raw readings.
     */
    void joystickMoved(JoystickEvent event);
}
