package com.ixrilia.zc;

import java.io.IOException;
import java.util.Vector;

/**
 * Finds the controllers that can be connected.
 */
public interface IDeviceSearch {

	void findDevices(IProgressMonitor progressMonitor) throws IOException;

	/**
	 * Can be called from another thread while findDevices runs; the search then stops early.
	 */
	void cancel() throws IOException;

	boolean isSearching();

	/**
	 * The connectors the last search found.
	 */
	Vector<IStreamConnector> getStreamConnectorList();
}
