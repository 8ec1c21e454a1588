package com.valrador.camera3d.model;

import java.util.List;

/**
 * One album of the album grid.
 */
public class AlbumGroup {

	// bucket id
	public String name;

	// bucket display name
	public String cover;

	// number of items
	public int selectedIndex;

	/**
	 * The items of this album. StereoImageItem is serializable, so a list of them can go into an
	 * extra.
	 */
	public List<StereoImageItem> items;
}
