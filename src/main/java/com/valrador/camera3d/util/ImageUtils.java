package com.valrador.camera3d.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

public class ImageUtils {

	private static final String JPEG_EXT = "jpeg";
	private static final String JPG_EXT = "jpg";
	private static final String BMP_EXT = "bmp";
	private static final String GIF_EXT = "git";
	private static final String MPO_EXT = "mpo";
	private static final String MPO_EXT_UPPER = "MPO";
	private static final String JPS_EXT = "jps";
	private static final String PNG_EXT = "png";

	/**
	 * Check if this extension is for a supported media type.
	 * 
	 * @param ext file extension
	 * @return true if supported
	 */
	public static boolean isSupportedImageExt(String ext) {
		// Matching is case-sensitive, so pass lowercased extensions such as those from
		// getFileExtension.
		if(ext == null || ext.equals(""))
			return false;
		if (ext.equals(JPEG_EXT) || ext.equals(JPG_EXT) || ext.equals(BMP_EXT)
				|| ext.equals(GIF_EXT) || ext.equals(MPO_EXT)
				|| ext.equals(JPS_EXT) || ext.equals(PNG_EXT)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the image is a mpo.
	 * @param ext file extension
	 * @return true if the extension is mpo
	 */
	public static boolean isMpoExt(String ext) {
		if(ext == null || ext.equals(""))
			return false;
		// Accepts "mpo" and "MPO" but no mixed-case form.
		if(ext.equals(MPO_EXT) || ext.equals(MPO_EXT_UPPER)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes files with unsupported extensions from the list.
	 * 
	 * @param files
	 * @return the same list, filtered
	 */
	public static ArrayList<String> filterImageFiles(ArrayList<String> files) {
		// Entries are removed in place. i-- re-checks the element that shifts into slot i after a
		// removal.
		for (int i = 0; i < files.size(); i++) {
			if (!isSupportedImageExt(FileUtils.getFileExtension(files.get(i)))) {
				files.remove(i);
				i--;
			}
		}
		return files;
	}

	/**
	 * List all supported image files in camera working directory. Files cannot
	 * be displayed will be excluded.
	 * 
	 * @return Supported image file list.
	 */
	public static ArrayList<String> listSupportedImages() {
		// The listed paths are filtered in the same list object that listFiles returns.
		ArrayList<String> images = FileUtils.listFiles(CameraConstants.STEREO_IMAGE_DIR);
		return filterImageFiles(images);
	}

	/**
	 * Calculates a power-of-two sample size for decoding at the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The result is always a power of two and is 1 when the image already fits. For a
		// 4000x3000 image and a 500x500 request, the halves are 2000 and 1500. The loop goes 1→2→4
		// and stops at 4, because 1500/4 = 375 is not above 500.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = (int) (height / 2);
			final int widthRatio = (int) (width / 2);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			while ((heightRatio / inSampleSize) > reqHeight
					&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	public static Bitmap combineSideBySide(Bitmap left, Bitmap right) {
		Bitmap ret = null;
		// A null left bitmap gives null. The output is twice the left width, and right is drawn at
		// x = width using the left image's size.
		if (left != null) {
			int width = left.getWidth();
			int height = left.getHeight();
			ret = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(ret);
			canvas.drawBitmap(left, 0, 0, null);			
			canvas.drawBitmap(right, width, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);			
			canvas.restore();
		}
		return ret;		
	}
}
