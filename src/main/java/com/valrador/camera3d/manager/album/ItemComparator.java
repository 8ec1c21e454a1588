package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.StereoImageItem;

import java.util.Comparator;

/* package */class ItemComparator implements Comparator<StereoImageItem> {
	final MediaStoreLoader loader;

	ItemComparator(MediaStoreLoader loader) {
		this.loader = loader;
	}

	
	
	@Override
	public int compare(StereoImageItem object1, StereoImageItem object2) {
		return compareItems(object1, object2);
	}

	
	
	public int compareItems(StereoImageItem group1, StereoImageItem group2) {
		// Sorts items by timestamp, largest first. The timestamps are compared as long values,
		// so large gaps keep their order.
		return Long.compare(group2.timestamp, group1.timestamp);
	}
}
