package com.valrador.camera3d.camera.exif;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the EXIF tags of a JPEG file, or writes a bitmap as a JPEG carrying the tags that were
 * set. The tag names are those of android.media.ExifInterface.
 */
public class ExifReader {

	public static final String TAG_MAKE = ExifInterface.TAG_MAKE;
	public static final String TAG_MODEL = ExifInterface.TAG_MODEL;
	public static final String TAG_USER_COMMENT = ExifInterface.TAG_USER_COMMENT;
	public static final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;

	private static final int JPEG_QUALITY = 100;

	private ExifInterface exif;
	/**
	 * Tags are written in insertion order; setting a name again replaces its value.
	 */
	private final Map<String, String> tags = new LinkedHashMap<String, String>();

	public static class ExifTag {
		final String name;
		final String value;

		ExifTag(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public ExifTag createAsciiTag(String name, String value) {
		return new ExifTag(name, value);
	}

	public void setTag(ExifTag tag) {
		tags.put(tag.name, tag.value);
	}

	/**
	 * Compresses the bitmap as JPEG with the tags set so far and writes it to out.
	 */
	public void writeJpeg(Bitmap bitmap, OutputStream out) throws IOException {
		// Created in the default temp directory and deleted in the finally block, even if a step
		// fails.
		File temp = File.createTempFile("exif", ".jpg");
		try {
			FileOutputStream tempOut = new FileOutputStream(temp);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, tempOut);
			} finally {
				tempOut.close();
			}
			// ExifInterface only rewrites files, so the tags are put in the temporary copy
			ExifInterface tempExif = new ExifInterface(temp.getAbsolutePath());
			for (Map.Entry<String, String> tag : tags.entrySet()) {
				tempExif.setAttribute(tag.getKey(), tag.getValue());
			}
			tempExif.saveAttributes();
			InputStream in = new FileInputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// out is flushed but not closed; the caller owns it.
			out.flush();
		} finally {
			temp.delete();
		}
	}

	/**
	 * @return the tags of JPEG bytes, or null if they can't be read
	 */
	public ExifInterface readExifInfo(byte[] jpeg) {
		try {
			return new ExifInterface(new java.io.ByteArrayInputStream(jpeg));
		} catch (IOException e) {
			// A null result is accepted by getExifOrientation, which then gives 0.
			return null;
		}
	}

	/**
	 * @return the clockwise rotation in degrees the tags ask for, 0 without tags
	 */
	public int getExifOrientation(ExifInterface tags) {
		if (tags == null) {
			return 0;
		}
		// A missing tag reads as ORIENTATION_NORMAL, which gives 0.
		return toDegrees((short) tags.getAttributeInt(TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
	}

	public void loadFile(String path) throws IOException {
		// Replaces any file loaded before; getShortTag and getTagValue read the last one loaded.
		exif = new ExifInterface(path);
	}

	/**
	 * @return the tag as a number, or null if the loaded file does not have it
	 */
	public Integer getShortTag(String name) {
		// Checked for presence first, so a missing tag is not mistaken for the default 0.
		if (exif == null || exif.getAttribute(name) == null) {
			return null;
		}
		return exif.getAttributeInt(name, 0);
	}

	/**
	 * @return the tag as text, or null if the loaded file does not have it
	 */
	public String getTagValue(String name) {
		if (exif == null) {
			return null;
		}
		return exif.getAttribute(name);
	}

	/**
	 * The clockwise rotation, in degrees, that an orientation tag value asks for.
	 */
	public static int toDegrees(short orientation) {
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations and unknown values all give 0, so mirroring is
			// not reported.
			default:
				return 0;
		}
	}
}
