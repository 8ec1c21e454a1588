package com.ixrilia.zc.event;

/**
 * Gets the button events of a controller.
 */
public interface IButtonListener {

    /**
     * A press and its release come as two calls, each with its own event.
     */
    void buttonPressed(ButtonEvent event);

    void buttonReleased(ButtonEvent event);
}
