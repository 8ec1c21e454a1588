package com.valrador.camera3d.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the camera, the editor and the gallery keep their files: 3D pictures and videos in the
 * stereo folder the 3D album scans, 2D ones in the camera folder of DCIM, and the gallery's
 * thumbnails in a hidden folder inside the stereo folder.
 */
public class FileUtils {

	/**
	 * This is read once when the class loads; every path below is fixed from then on.
	 */
	public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * The 3D album: .jps pictures and 3D .mp4 videos.
	 */
	public static final String DEFAULT_DIR = SDCARD_DIR + "/stereoImages";

	/**
	 * 2D pictures and videos, where the system gallery finds them.
	 */
	public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

	/**
	 * The leading dot makes this a hidden folder, as the class comment describes.
	 */
	public static final String THUMBNAIL_DIR = DEFAULT_DIR + "/.thumbnails";

	// editor output
	public static final String PATH_2D = CAMERA_DIR;
	public static final String PATH_3D = DEFAULT_DIR;
	public static final String VIDEO_DIR_2D = CAMERA_DIR;
	public static final String VIDEO_DIR_3D = DEFAULT_DIR;

	// pictures saved from the previews
	public static final String PHOTO_SAVE_DIR = CAMERA_DIR;
	public static final String STEREO_SAVE_DIR = DEFAULT_DIR;
	public static final String FILE_DIR_NEW = CAMERA_DIR;
	public static final String FILE_UGC_DIR_NEW = DEFAULT_DIR;

	// camera photos
	public static String photoDir = CAMERA_DIR;

	// pictures saved from the recommended topics
	public static String saveDir = DEFAULT_DIR;

	/**
	 * Makes the folders above.
	 */
	public static void init(Context context) {
		// mkdirs makes missing parents and does nothing for folders that exist. Its result is not
		// checked.
		new File(DEFAULT_DIR).mkdirs();
		new File(CAMERA_DIR).mkdirs();
		new File(THUMBNAIL_DIR).mkdirs();
	}

	/**
	 * The thumbnail of a picture or video is THUMBNAIL_DIR/<its file name>.jpg; whether it
	 * exists is up to the caller.
	 */
	public static String getThumbnailPath(String path) {
		// Only the file name is used. Same-named files in different folders map to one thumbnail:
		// /a/x.jps and /b/x.jps both give THUMBNAIL_DIR/x.jps.jpg.
		return THUMBNAIL_DIR + "/" + new File(path).getName() + ".jpg";
	}

	/**
	 * The thumbnail file of a picture or video, with its folder made, ready to be written.
	 */
	public static File getThumbnailFile(String path) {
		File file = new File(getThumbnailPath(path));
		// The parent is always THUMBNAIL_DIR, so it is never null here.
		file.getParentFile().mkdirs();
		return file;
	}

	public static void deleteThumbnail(String path) {
		new File(getThumbnailPath(path)).delete();
	}

	/**
	 * An absolute path is taken as it is; a bare name is taken in the camera's photo folder.
	 */
	public static File resolveFile(String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		// photoDir can be changed at run time, so bare names follow its current value.
		return new File(photoDir, path);
	}

	/**
	 * The file of a file:// uri, or of a plain path.
	 */
	public static File toFile(String uri) {
		return resolveFile(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
	}
}
