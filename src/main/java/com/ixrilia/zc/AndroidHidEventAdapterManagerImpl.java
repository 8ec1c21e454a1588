package com.ixrilia.zc;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.hid.android.IHidEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter manager of the Android platform: the HID adapters of the connected controllers,
 * which add and remove themselves as they connect and disconnect.
 */
public class AndroidHidEventAdapterManagerImpl extends HidEventAdapterManager {

	/**
	 * Synchronized since adapters add and remove themselves on connect and disconnect; iterating
	 * still needs the list's own lock.
	 */
	private final List<IHidEventAdapter> adapters_ =
		Collections.synchronizedList(new ArrayList<IHidEventAdapter>());

	public AndroidHidEventAdapterManagerImpl() {
	}

	@Override
	protected List<IHidEventAdapter> getAdapters() {
		return adapters_;
	}
}
