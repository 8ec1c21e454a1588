package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.StereoImageItem;

import java.util.Comparator;

/* package */class ItemDateComparator implements Comparator<StereoImageItem> {
	final MediaAlbumLoader loader;

	ItemDateComparator(MediaAlbumLoader loader) {
		this.loader = loader;
	}

	
	
	@Override
	public int compare(StereoImageItem object1, StereoImageItem object2) {
		return compareItemsByDate(object1, object2);
	}

	
	
	public int compareItemsByDate(StereoImageItem group1, StereoImageItem group2) {
		// Sorts items by timestamp, largest first, like ItemComparator. Long.compare gives the
		// right sign for any gap.
		return Long.compare(group2.timestamp, group1.timestamp);
	}
}
