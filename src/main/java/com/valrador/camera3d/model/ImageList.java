package com.valrador.camera3d.model;

import java.util.ArrayList;

/**
 * A titled group of items: one date ("yyyy-MM-dd") or one album.
 */
public class ImageList {

	/**
	 * For a date group the title is the date itself, as "yyyy-MM-dd".
	 */
	public String title;

	public ArrayList<StereoImageItem> images;
}
