package com.ixrilia.zc;

import java.io.IOException;

/**
 * A link to a controller that bytes are read from and written to.
 */
public interface IStreamConnector {

	String getName();

	String getUri() throws IOException;

	/**
	 * The serial-port and HID connectors return false, and their setAsyncReadListener throws
	 * IOException.
	 */
	boolean supportsAsyncReading() throws IOException;

	void setAsyncReadListener(IAsyncReadListener listener) throws IOException;

	/**
	 * Reads what is available into buffer and returns those bytes, or null at the end of the
	 * stream.
	 */
	byte[] read(byte[] buffer) throws IOException;

	void write(byte[] data) throws IOException;
}
