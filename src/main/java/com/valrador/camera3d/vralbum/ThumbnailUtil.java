package com.valrador.camera3d.vralbum;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.BitmapUtil;

import java.io.File;

/**
 * Thumbnails of the album's pictures, in the gallery's thumbnail folder.
 */
public class ThumbnailUtil {

	/**
	 * The path of the width x height thumbnail of a picture (a path or file:// uri). When the
	 * thumbnail is not there yet and the picture is, it is made first.
	 */
	public static String createThumbnailPath(String imagePath, int width, int height) {
		File image = FileUtils.toFile(imagePath);
		String thumbPath = FileUtils.getThumbnailPath(image.getAbsolutePath());
		// A thumbnail is made only once; an existing one is reused even for another width and
		// height, and a missing picture still gets the path.
		if (!new File(thumbPath).exists() && image.exists()) {
			BitmapUtil.saveThumbnailFile(image.getAbsolutePath(), width, height, null);
		}
		return thumbPath;
	}
}
