package com.valrador.camera3d.storage;

import com.valrador.camera3d.common.FileUtils;

import java.io.File;

/**
 * Removes pictures of the 3D album.
 */
public class ImageStorage {

	/**
	 * Deletes the picture and its thumbnail.
	 */
	public static void deleteImage(String path) {
		// The thumbnail is removed whether or not deleting the picture succeeded.
		new File(path).delete();
		FileUtils.deleteThumbnail(path);
	}
}
