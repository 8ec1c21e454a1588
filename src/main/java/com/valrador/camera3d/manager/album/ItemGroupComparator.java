package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.AlbumGroup;

import java.util.Comparator;

/* package */class ItemGroupComparator implements Comparator<AlbumGroup> {
	final MediaStoreLoader loader;

	ItemGroupComparator(MediaStoreLoader loader) {
		this.loader = loader;
	}

	@Override
	public int compare(AlbumGroup object1, AlbumGroup object2) {
		return compareGroups(object1, object2);
	}

	/**
	 * Orders groups by the timestamp of each group's first item, largest first. An empty items
	 * list throws.
	 */
	public int compareGroups(AlbumGroup group1, AlbumGroup group2) {
		return Long.compare(group2.items.get(0).timestamp, group1.items.get(0).timestamp);
	}
}
