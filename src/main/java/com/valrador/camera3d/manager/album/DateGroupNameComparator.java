/*
 * Sorts ImageList groups by title in reverse String.compareTo order. Numbers in titles compare
 * digit by digit rather than by value, and uppercase letters sort before lowercase.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.ImageList;

import java.util.Comparator;

/* package */class DateGroupNameComparator implements Comparator<ImageList> {
	final MediaStoreLoader loader;

	DateGroupNameComparator(MediaStoreLoader loader) {
		this.loader = loader;
	}

	@Override
	public int compare(ImageList object1, ImageList object2) {
		return compareDateGroups(object1, object2);
	}

	public int compareDateGroups(ImageList group1, ImageList group2) {
		// rhs-first comparison gives the descending order.
		return group2.title.compareTo(group1.title);
	}
}
