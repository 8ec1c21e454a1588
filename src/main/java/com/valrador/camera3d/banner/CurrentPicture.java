package com.valrador.camera3d.banner;

/**
 * The topic the user tapped last in the weekly list; the detail, picture-source and contribute
 * screens read it.
 */
class CurrentPicture {

	/**
	 * Static and unsynchronized; it is null until assigned, and readers check for null.
	 */
	static PictureItem item;
}
