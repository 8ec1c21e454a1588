/*
 * Sorts FileScanner's day groups by title, greatest string first. Those titles are fixed-width
 * year-month-day text, so character order matches calendar order and the latest day comes first.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.ImageList;

import java.util.Comparator;

/* package */class DateGroupComparator implements Comparator<ImageList> {
	final FileScanner scanner;

	DateGroupComparator(FileScanner fileScanner) {
		this.scanner = fileScanner;
	}

	@Override
	public int compare(ImageList lhs, ImageList rhs) {
		return compareGroupDates(lhs, rhs);
	}

	public int compareGroupDates(ImageList lhs, ImageList rhs) {
		// The arguments are swapped, so this is descending order.
		return rhs.title.compareTo(lhs.title);
	}
}
