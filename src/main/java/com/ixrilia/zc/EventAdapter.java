package com.ixrilia.zc;

import java.io.IOException;

/**
 * A connector that turns a device's own events into controller events itself, instead of a byte
 * stream read by ZcpProtocolHandler; Controller.connect drives it directly.
 */
public abstract class EventAdapter implements IStreamConnector {

	/**
	 * Set before connect, which reports the configuration and events to this controller.
	 */
	abstract void setController(Controller controller);

	public abstract void connect() throws SecurityException, IOException;

	/**
	 * Read from other threads; the HID adapter keeps it in a volatile field.
	 */
	public abstract boolean isConnected();

	public abstract void disconnect() throws IOException;

	/**
	 * Sets the digital outputs; returns a Controller handshake result code, or -1 when not
	 * connected.
	 */
	public abstract int sendDigitalOutputReport(boolean[] bitField) throws IOException;
}
