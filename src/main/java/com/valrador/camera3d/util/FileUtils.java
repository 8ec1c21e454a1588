/*
 * Static file helpers for the camera's image storage. They copy a picture into the stereo image
 * directory under a time-based name, delete files, check existence, list a directory, parse
 * extensions, check external storage, resolve a file or content URI to a path, and read EXIF make
 * and model to recognise the device's own photos. copyFile builds its target name with
 * buildTimestampName, which reuses getFileExtension, so the copy keeps the source extension in
 * lower case.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.valrador.camera3d.camera.exif.ExifReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {
	static Logger2 log = new Logger2(FileUtils.class);
	public static final String TAG = "FileUtils";

	/**
	 * Copies the image into the stereo image directory under a timestamped name.
	 * 
	 * @param imgPath
	 *            where image resided,full path included.
	 */
	public static void copyFile(String imgPath) {
		File fileIn = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		File fileOut = null;
		fileIn = new File(imgPath);
		// The directory constant is joined to the name with no separator added. The name has only
		// second resolution, so two copies made in the same second get the same name, and the
		// later copy overwrites the earlier one.
		fileOut = new File(CameraConstants.STEREO_IMAGE_DIR
				+ buildTimestampName(imgPath));
		try {
			bin = new BufferedInputStream(new FileInputStream(fileIn));
			bout = new BufferedOutputStream(new FileOutputStream(fileOut));
			// Copies in 1 KB chunks. read returns -1 at end of stream, and only the bytes actually
			// read are written.
			byte[] temp = new byte[1024];
			int len = 0;
			while ((len = bin.read(temp)) != -1) {
				bout.write(temp, 0, len);
			}
			log.debug("path path= " + imgPath);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bin != null) {
						try {
							bin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			} else {
				if (bin != null) {
					try {
						bin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

		}

	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// Only regular files are deleted. Directories and missing paths are ignored, and the
		// result of delete is discarded.
		if (file.isFile()) {
			file.delete();
		}
	}
	
	/**
	 * Check if file exists.
	 * @param path
	 * @return true if file exists, false if not exists.
	 */
	public static boolean fileExists(String path) {
		try {
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSdCardMounted() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	public static String getSdCardPath() {
		boolean isExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String sdpath = null;
		if (isExist) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			Log.e(TAG, "SdCard Path null !");
		}
		return sdpath;
	}

	/**
	 * List all file pathes in dir
	 * 
	 * @param dir
	 *            the target dir
	 * @return null if dir is not a directory or file pathes in dir.
	 */
	public static ArrayList<String> listFiles(String dir) {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(dir);
		// A path that is not a directory yields null rather than an empty list, so callers must
		// check for null. An empty directory yields an empty list.
		if (!file.isDirectory()) {
			list = null;
		} else {
			File[] flist = file.listFiles();
			if (flist.length != 0) {
				for (File f : flist) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		return list;
	}

	public static String getFileExtension(String fileUrl) {
		String ext = "";
		int i = -1;
		// Takes the lower-cased text after the last dot, so "a/IMG.MPO" gives "mpo". A null path
		// or one without a dot gives an empty string. A dot in a directory name also counts, so
		// "a.b/c" gives "b/c".
		if (fileUrl != null && (i = fileUrl.lastIndexOf(".")) != -1) {
			ext = fileUrl.substring(i + 1).toLowerCase();
		}
		return ext;
	}
	
	public static String getCurrentTimestamp() {
		
		Date d = new Date();
		// The pattern gives fourteen digits: a four-digit year, then two digits each for month,
		// day, hour on a 24-hour clock, minute and second, in the device's local time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String changetime = simpleDateFormat.format(d);
		log.debug("getFileChangeTime = " + changetime);
		return changetime;
	}

	public static String buildTimestampName(String file) {
		String ext = getFileExtension(file);
		Date now = new Date();
		SimpleDateFormat dateTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String name = dateTime.format(now) + "." + ext;
		return name;
	}

	public static String getPathFromUri(Context ctx, Uri uri) {
		String path = null;
		String scheme = uri.getScheme();
		// A file URI carries its path directly. A content URI is looked up through the media
		// store's DATA column. Any other scheme leaves the path null.
		if ("file".equals(scheme)) {
			path = uri.getPath();
		} else if ("content".equals(scheme)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = ctx.getContentResolver().query(uri, projection, null,
						null, null);
				if (null == cursor || cursor.getCount() == 0) {
					// Returning inside try still runs the finally block, so the cursor is closed
					// on this path too.
					return null;
				}
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * Returns true only when the EXIF make contains "ValraDor" and the model contains "3D".
	 * Unreadable files and missing tags give false.
	 */
	public static boolean isValraDorPhoto(final String pathFileName)
	{
		ExifReader exifReader = new ExifReader();
		boolean beSpPhoto = false;
		try {
			exifReader.loadFile(pathFileName);
			String make = exifReader.getTagValue(ExifReader.TAG_MAKE);
			String model = exifReader.getTagValue(ExifReader.TAG_MODEL);
			DebugLog.logDebug("exifdebug", "make " + make+ "model " + model);
			if(make != null && model != null)
			{
				// Both checks are case-sensitive substring matches.
				if(make.contains("ValraDor") && model.contains("3D"))
				{
					beSpPhoto = true;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return beSpPhoto;
	}
}
