package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * The controller was disconnected; unexpected unless Controller.disconnect asked for it.
 */
public class DisconnectEvent extends ControllerEvent {

    /**
     * Fixed at construction, so one event never turns from expected to unexpected.
     */
    private final boolean unexpected;

    public DisconnectEvent(final Controller s, final boolean unexpected) {
        super(s);
        this.unexpected = unexpected;
    }

    public boolean isUnexpected() {
        return unexpected;
    }
}
