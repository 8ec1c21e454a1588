package com.ixrilia.zc.event;

/**
 * Gets a controller's connection and battery events.
 */
public interface IStatusListener {

    void batteryUpdate(BatteryEvent event);

    /**
     * A connection carries no extra data, so the plain base event is passed.
     */
    void connected(ControllerEvent event);

    void disconnected(DisconnectEvent event);
}
