/*
 * Loads, downscales, splits, flips and saves stereo images, reads video frames, and looks up or
 * deletes MediaStore image and video thumbnails through ContentResolver queries keyed on a row's
 * _ID or _data path. For loading, loadScaledBitmap sends MPO files through MpoParser, joins the
 * two eyes side by side and shrinks the result with scaleBitmap; other files are decoded with
 * power-of-two sampling. For saving, a path with an MPO extension gets two JPEG streams written
 * back to back, the first padded to a 4-byte boundary; any other path gets one side-by-side JPEG.
 * The public static fields, chiefly albums and fileTypes, are shared mutable state that any code
 * may change, and the selection checks at the end of the class read them on each call.
 */
package com.valrador.camera3d.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valrador.camera3d.camera.exif.ExifReader;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {
	
	private static final String TAG = "BitmapUtil";
    private static final short JPEG_SOI = (short)0xFFD8;
    private static final int COLOR_MARKER_1 = 0xFFD8FFE1;
    private static final int COLOR_MARKER_2 = 0xFFD8FFE0;
    private static final int MARKER_MASK = 0xE1FFD8FF;
    private static final byte PAD_BYTE = (byte)0;

    public static int count = 0;
    /**
     * Keyed by file name; hasImageFile and hasSelectedVideo test only the extension of each key
     * and never read the values.
     */
    public static HashMap<String, String> fileTypes = new HashMap<>();
    /**
     * Albums scanned by anyItemSelected and hasSelectedVideoItem through each ImageList's images
     * and each item's checked flag.
     */
    public static ArrayList<ImageList> albums = new ArrayList<>();
    public static int index = 0;
    public static ArrayList<Activity> activities = new ArrayList<>();
    public static ArrayList<StereoImageItem> items = null;
    public static ArrayList<com.valrador.camera3d.manager.thrift.StereoImageItem> tasks = null;
	
	/**
	 * Returns a preview bitmap, or null when an MPO file does not yield two eyes. For MPO files
	 * the preview is the joined left and right eyes shrunk by scaleBitmap. For other files it is
	 * the whole image decoded at a power-of-two sample size. Each of the two decode passes opens
	 * its own stream on the file.
	 */
	public static Bitmap loadScaledBitmap(String path) throws IOException {
		int scale = 0;
		Bitmap bitmap = null;
		String extname = FileUtils.getFileExtension(path);
		if (ImageUtils.isMpoExt(extname)) {
			MpoParser mpoParser = new MpoParser(path, true);
			mpoParser.getImageCount();
			Bitmap left = mpoParser.decodeImage(0);
			Bitmap right = mpoParser.decodeImage(1);
			// If either eye fails to decode through MpoParser, both eyes are taken from
			// splitFrames instead. When that yields fewer than two frames, no preview is returned.
			if (null == left || null == right) {
				ArrayList<Bitmap> bitmaps = MpoParser.splitFrames(new File(path));
				left = bitmaps.size() > 0 ? bitmaps.get(0) : null;
				right = bitmaps.size() > 1 ? bitmaps.get(1) : null;
			}
			if (null == left || null == right) {
				Log.e(TAG, "mpo file parser Error !!");
				if (null != left) {
					left.recycle();
				}
				if (null != right) {
					right.recycle();
				}
				return null;
			}
			// scaleBitmap applies a non-identity matrix, so its result is a separate bitmap; the
			// joined source and both eyes can then be recycled without touching the returned
			// preview.
			Bitmap sourceBitmap = ImageUtils.combineSideBySide(left, right);
			bitmap = scaleBitmap(sourceBitmap); 
			if (null != sourceBitmap) {
				sourceBitmap.recycle();
			}
			if (null != left) {
				left.recycle();
			}
			if (null != right) {
				right.recycle();
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BufferedInputStream scaleBufferInputStream = new BufferedInputStream(
					new FileInputStream(new File(path)));
			BitmapFactory.decodeStream(scaleBufferInputStream, null, options);
			scaleBufferInputStream.close();

			// Finds the smallest shift that brings both sides to 1000 px or less. For 4000x3000:
			// shift 1 gives 2000, which is still above 1000; shift 2 gives 1000x750 and the loop
			// stops, so scale is 2.
			while ((options.outWidth >> scale > 1000)
					|| (options.outHeight >> scale > 1000)) {
				scale++;
			}

			BufferedInputStream decodeBufferInputStream = new BufferedInputStream(
					new FileInputStream(new File(path)));
			// Turns the shift into a sample size of 2^scale, so 4 in the example above. When both
			// sides are already 1000 or less, scale stays 0 and the sample size is 1.
			options.inSampleSize = (int) Math.pow(2.0D, scale);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(decodeBufferInputStream, null,
					options);	
			decodeBufferInputStream.close();
		}
		return bitmap;
	}
	
	/**
	 * Load Bitmap Object From Local Storage.
	 * 
	 * @return Bitmap object.
	 */
	public static Bitmap loadSmallBitmap(String imagePath) {
		File file = new File(imagePath);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 2;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		// The larger ceiling ratio to a 150 px box becomes the sample size. For 1200x900, hRatio
		// is 6 and wRatio is 8, so inSampleSize is 8 and the decode is about 150x112. When both
		// sides are 150 or less, both ratios are at most 1 and the value 2 set above stays.
		int hRatio = (int) Math.ceil(opts.outHeight / (float) 150);
		int wRatio = (int) Math.ceil(opts.outWidth / (float) 150);
		if (hRatio > 1 || wRatio > 1) {
			if (hRatio > wRatio) {
				opts.inSampleSize = hRatio;
			} else {
				opts.inSampleSize = wRatio;
			}
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
				opts);

		// decodeFile returns null for a missing or undecodable file, so this returns null in that
		// case.
		return bitmap == null ? null : bitmap;
	}

	/********************************************************************
	 * @purpose Get Left Eye input bitmap, must be side-by-side
	 *
	 *********************************************************************/

	public static Bitmap getLeftHalf(Bitmap bitmap) {
		Log.i("getLeftBitmap", bitmap.getWidth() + " " + bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Takes the first width/2 columns. For an odd width such as 1001, each half is 500 columns
		// wide and column 1000 is in neither half.
		return Bitmap.createBitmap(bitmap, 0, 0, width / 2, height, null, false);
	}

	/********************************************************************
	 * @purpose Get Right Eye input bitmap, must be side-by-side
	 *
	 *********************************************************************/

	public static Bitmap getRightHalf(Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Starts at column width/2 with the same width/2 columns as getLeftHalf, so both eyes
		// always have equal size.
		return Bitmap.createBitmap(bitmap, width / 2, 0, width / 2, height,
				null, false);
	}

	/********************************************************************
	 * @purpose flip Bitmap vertical
	 *
	 *********************************************************************/

	public static Bitmap flipVertical(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// A y scale of -1 mirrors top to bottom. createBitmap shifts the result back into place,
		// so the output keeps the source width and height.
		matrix.postScale(1, -1);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**********************************************************
	 ****** writes the left bitmap as JPEG, padded with zero *****
	 ****** bytes to a multiple of 4 bytes ********
	 **********************************************************/
	public static void saveJpegPadded(String picture_name, Bitmap left,
			Bitmap right) {
		FileOutputStream left_Stream = null;
		File f = new File(picture_name);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			left_Stream = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Only the left bitmap is written, at quality 100. If the stream cannot be opened, the
		// method has already returned.
		left.compress(Bitmap.CompressFormat.JPEG, 100, left_Stream);
		try {
			// FileOutputStream is unbuffered, so the channel size equals the bytes written so far.
			// For example, 1027 bytes gives odd = 3, one zero byte is added, and the file is 1028
			// bytes.
			int padLen = (int)left_Stream.getChannel().size();
			int odd = padLen % 4;
			if(odd != 0)
			{
				for (int i = 0; i < (4-odd); i++) 
				{
					left_Stream.write(PAD_BYTE);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Flush and close each run in their own try, so they still happen after a padding failure.
		try {
			left_Stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			left_Stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**************************************************************
	 ********* code for storing bitmap as JPEG file ***********
	 **************************************************************/
	public static void saveStereoJpeg(String path, Bitmap bitmapLeft,
			Bitmap bitmapRight, boolean rightFirst) {

		// only 3D image file support jps.
		// others just save as 2D side by side image
		String extension = FileUtils.getFileExtension(path);
		File outfile = new File(path);

		// Paths without an MPO extension get one side-by-side JPEG at quality 90. If
		// combineSideBySide returns null, the file is opened but nothing is written to it.
		if (!ImageUtils.isMpoExt(extension)) {
			Bitmap sbs;
			// rightFirst swaps which eye goes in the left half of the combined image.
			if (rightFirst) {
				sbs = ImageUtils.combineSideBySide(bitmapRight, bitmapLeft);
			} else {
				sbs = ImageUtils.combineSideBySide(bitmapLeft, bitmapRight);
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(outfile);
				if (sbs != null) {
					sbs.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			FileOutputStream out = null;
			if (!outfile.exists()) {
				try {
					outfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				out = new FileOutputStream(outfile);
				if (!rightFirst) {
					bitmapLeft.compress(Bitmap.CompressFormat.JPEG, 90, out);
					// The first eye's JPEG is padded to a multiple of 4 before the second is
					// appended. For example, a first stream of 50,001 bytes gets 3 zero bytes, and
					// the second JPEG starts at offset 50,004.
					int padLen = (int) out.getChannel().size();
					int odd = padLen % 4;
					if (odd != 0) {
						for (int i = 0; i < (4 - odd); i++) {
							out.write(PAD_BYTE);
						}
					}
					bitmapRight.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} else {
					bitmapRight.compress(Bitmap.CompressFormat.JPEG, 90, out);
					int padLen = (int) out.getChannel().size();
					int odd = padLen % 4;
					if (odd != 0) {
						for (int i = 0; i < (4 - odd); i++) {
							out.write(PAD_BYTE);
						}
					}
					bitmapLeft.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after an IOException as well, so a partly written file is still flushed and
			// closed; only FileNotFoundException returns early.
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales the bitmap down: to 5% when it is at least 800 px wide,
	 * otherwise to 40%.
	 * 
	 * @param sourceBitmap
	 * @return Bitmap
	 */
	private static Bitmap scaleBitmap(Bitmap sourceBitmap) {
		Bitmap newBitmap = null;
		Matrix matrix = new Matrix();
		// Worked examples: 2000x1000 becomes 100x50, while 600x400 is below the 800 px width
		// threshold and becomes 240x160.
		if (sourceBitmap.getWidth() >= 800) {
			matrix.postScale(0.05f, 0.05f);
			newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
					true);
		} else {
			matrix.postScale(0.40f, 0.4f);
			newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
					true);
		}
		return newBitmap;
	}
	

	public static void savePng(String fileName, Bitmap bitmap)
			throws IOException {
		FileOutputStream out = null;
		// The name is appended to CameraConstants.STEREO_IMAGE_DIR with ".png" added.
		// createNewFile throws IOException to the caller if that directory cannot hold the file.
		File file = new File(CameraConstants.STEREO_IMAGE_DIR + fileName + ".png");
		file.createNewFile();
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passed as max_height but used in extractVideoFrame as the width limit.
	 */
	private static final int THUMBNAIL_MAX_HEIGHT = 150;

	public static Bitmap getVideoThumbnail(String videoPath) {
		return getVideoFrame(videoPath, THUMBNAIL_MAX_HEIGHT);
	}

	public static Bitmap getVideoFrame(String videoPath, int max_height) {
		// A null file descriptor with a non-null path makes extractVideoFrame read from the path.
		return extractVideoFrame(videoPath, null, max_height);
	}

	private static Bitmap extractVideoFrame(String videoPath,
			FileDescriptor fileDescriptor, int max_height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			if (videoPath != null) {
				retriever.setDataSource(videoPath);
			} else {
				retriever.setDataSource(fileDescriptor);
			}
			// A negative time lets the retriever return whatever frame it considers
			// representative. Any exception thrown here is swallowed, leaving bitmap null.
			bitmap = retriever.getFrameAtTime(-1);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore
			}
		}

		if (bitmap == null)
			return null;

		// need resize
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		int max_width = max_height;
		// Only width is compared with the limit, and the aspect ratio is kept. For example,
		// 1920x1080 with a limit of 150 uses a scale of 0.078125 and gives 150x84. Frames already
		// narrow enough are returned unscaled.
		if (originalWidth > max_width) {
			float scale = (float) max_width / originalWidth;
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Math.round(scale * originalWidth),
					Math.round(scale * originalHeight), true);
		}

		return bitmap;
	}

	public static Bitmap createVideoThumbnail(String filePath, int width,
			int height, int kind) {
		return ThumbnailUtils.createVideoThumbnail(filePath, kind);
	}

	/**
	 * Returns the _ID of the first external video row whose _data column equals path exactly, as a
	 * string. Returns null for a null path or when no row matches.
	 */
	public static String getVideoIdByPath(Context context, String path) {
		// get video id
		String videoId = null;
		if (path != null) {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA};
			String[] selectionArgs = { path };
			String orderBy = null;
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					"_data=?", selectionArgs, orderBy);
			if (cursor.moveToFirst()) {
				videoId = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
			}
			cursor.close();
		}

		return videoId;
	}

	/**
	 * Same exact-path lookup as getVideoIdByPath, against the external images table.
	 */
	public static String getImageIdByPath(Context context, String path) {
		// get image id
		String imageId = null;
		if (path != null) {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
			String[] selectionArgs = { path };
			String orderBy = null;
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					"_data=?", selectionArgs, orderBy);
			if (cursor.moveToFirst()) {
				imageId = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
			}
			cursor.close();
		}

		return imageId;
	}

	public static String getVideoThumbnailPath(Context context, Uri uriVideo) {
		String pathThumbnail = null;
		String videoId = null;

		ContentResolver cr = context.getContentResolver();
		// Now get the video ID for external storage
		String[] projectionVideo = { MediaStore.Video.Media._ID };

		// Works in two steps: first resolve the video's _ID from the content Uri, then use it to
		// find a row in the video thumbnails table. The result is the DATA path of the first
		// thumbnail row, or null at any step that finds nothing.
		Cursor videoCursor = cr.query(uriVideo, projectionVideo, null, null,
				null);
		if (videoCursor != null && videoCursor.getCount() != 0) {
			videoCursor.moveToFirst();
			videoId = videoCursor.getString(videoCursor
					.getColumnIndex(MediaStore.Video.Media._ID));

			if (videoId != null) {
				// Canceling database lock !
				videoCursor.close();

				// Now I have the id I can get the thumbnail for that video
				String[] projectionThumb = { MediaStore.Video.Thumbnails.DATA,
						MediaStore.Video.Thumbnails.VIDEO_ID };
				String selectionThumb = MediaStore.Video.Thumbnails.VIDEO_ID
						+ "=?";
				String[] selectionArgsThumb = { videoId };
				Cursor thumbCursor = cr.query(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						projectionThumb, selectionThumb, selectionArgsThumb,
						null);

				if (thumbCursor.moveToFirst()) {
					pathThumbnail = thumbCursor
							.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				}
				// Canceling database lock !
				thumbCursor.close();
			}
		}

		return pathThumbnail;
	}

	/**
	 * Removes only the thumbnail rows for this video id. Unlike deleteVideoThumbnailFile, it does
	 * not delete any file itself.
	 */
	public static void deleteVideoThumbnails(Context context, String videoId) {
		if (videoId != null) {
			ContentResolver cr = context.getContentResolver();
			String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			String[] selectionArgs = { videoId };
			cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					selection, selectionArgs);
		}
	}

	public static void deleteVideoThumbnailFile(Context context, String videoId) {
		String thumbnailPath = null;

		if (videoId != null) {
			ContentResolver cr = context.getContentResolver();
			String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			String[] selectionArgs = { videoId };

			String[] projectionThumb = { MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID };
			String selectionThumb = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			String[] selectionArgsThumb = { videoId };
			Cursor thumbCursor = cr.query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					projectionThumb, selectionThumb, selectionArgsThumb, null);
			// Only the first matching row's file is deleted from disk, but the delete below
			// removes every row with this VIDEO_ID.
			if (thumbCursor.moveToFirst()) {
				thumbnailPath = thumbCursor
						.getString(thumbCursor
								.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
			}

			if (thumbnailPath != null) {
				// delete file
				File thumbnailFile = new File(thumbnailPath);
				if (thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
			}
			thumbCursor.close();
			// The thumbnail file path is read before its rows are deleted.
			cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					selection, selectionArgs);
		}
	}

	public static void deleteImageThumbnail(Context context, String imageId) {
		String thumbnailPath = null;

		if (imageId != null) {
			ContentResolver cr = context.getContentResolver();
			String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
			String[] selectionArgs = { imageId };

			String[] projectionThumb = { MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.IMAGE_ID };
			String selectionThumb = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
			String[] selectionArgsThumb = { imageId };
			Cursor thumbCursor = cr.query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					projectionThumb, selectionThumb, selectionArgsThumb, null);
			if (thumbCursor.moveToFirst()) {
				thumbnailPath = thumbCursor
						.getString(thumbCursor
								.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
			}

			if (thumbnailPath != null) {
				// delete file
				File thumbnailFile = new File(thumbnailPath);
				if (thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
			}
			thumbCursor.close();
			// As in the video version, the file path is read before its row is deleted.
			cr.delete(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, selection,
					selectionArgs);
		}
	}

	/**
	 * No sort order is given, so moveToLast picks the last row in the provider's default order for
	 * this video id.
	 */
	public static String getLastVideoThumbnailPath(Context context,
			String videoId) {
		String thumbnailPath = null;
		ContentResolver cr = context.getContentResolver();

		if (videoId != null) {
			String[] projectionThumb = { MediaStore.Video.Thumbnails.VIDEO_ID,
					MediaStore.Video.Thumbnails.DATA };
			String selectionThumb = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			String[] selectionArgsThumb = { videoId };
			Cursor thumbCursor = cr.query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					projectionThumb, selectionThumb, selectionArgsThumb, null);
			if (thumbCursor.moveToLast()) {
				thumbnailPath = thumbCursor
						.getString(thumbCursor
								.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
			}
			thumbCursor.close();
		}

		return thumbnailPath;
	}

	public static String getLastImageThumbnailPath(Context context,
			String imageId) {
		String thumbnailPath = null;
		ContentResolver cr = context.getContentResolver();

		String[] projectionThumb = { MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		if (imageId == null) {
			return null;
		}
		// This matches on the image's id, which callers keep in item.name. Rows are sorted by
		// IMAGE_ID so that the last one has the highest image id.
		String selectionThumb = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] selectionArgsThumb = { imageId };
		// Every row returned has the same IMAGE_ID, since the selection fixes it. Among them,
		// moveToLast returns the one the provider places last.
		Cursor thumbCursor = cr.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projectionThumb, selectionThumb, selectionArgsThumb,
				MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");
		try {
			if (thumbCursor.moveToLast()) {
				thumbnailPath = thumbCursor
						.getString(thumbCursor
								.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
			}
		} finally {
			thumbCursor.close();
		}
		return thumbnailPath;
	}

	public static Bitmap getVideoThumbnailBitmap(Context context, Uri uriVideo) {

		Bitmap thumbnail = null;
		String videoId;

		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inDither = false;
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, which halves the
		// thumbnail's memory.
		bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// Now get the video ID for external storage
		String[] projectionVideo = { MediaStore.Video.Media._ID };
		Cursor videoCursor = cr.query(uriVideo, projectionVideo, null, null, null);
		if (videoCursor != null && videoCursor.getCount() != 0) {
			videoCursor.moveToFirst();
			videoId = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));

			if (videoId != null) {

				videoCursor.close();

				//Now I have the id I can get the thumbnail for that video
				int kind = MediaStore.Video.Thumbnails.MINI_KIND;
				// The _ID column holds a numeric string, so parseLong gives the id that
				// getThumbnail expects.
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, Long.parseLong(videoId), kind,
						bmpOptions);
			}
		}
		return thumbnail;
	}

	// writes the bitmap as JPEG with a make tag and a 3D/2D user comment tag
	public static void writeExifJpeg(Bitmap bitmap, FileOutputStream out,
			String path) {
		ExifReader exifReader = new ExifReader();

		exifReader.setTag(exifReader.createAsciiTag(ExifReader.TAG_MAKE, "Orbicam"));
		// The suffix test is case-sensitive: "a.jps" is tagged "3D", while "a.JPS" and any other
		// name are tagged "2D".
		exifReader.setTag(exifReader.createAsciiTag(ExifReader.TAG_USER_COMMENT,
				path.endsWith(".jps") ? "3D" : "2D"));

		DebugLog.logDebug("kaidebug", "compressImageAndWriteExif");

		// A failed write is silently ignored, so the caller gets no signal that the JPEG was not
		// written.
		try {
			exifReader.writeJpeg(bitmap, out);
		} catch (IOException e) {
		}
	}

	/**
	 * Decodes the image at path, center-crops it to width x height, and writes the crop as a JPEG
	 * to the file from FileUtils.getThumbnailFile. The passed bitmap is offered to the decoder for
	 * reuse. It returns the crop, or null when the bounds pass finds no image or an IOException or
	 * OutOfMemoryError occurs before the crop is made.
	 */
	public static Bitmap saveThumbnailFile(String path, int width, int height,
			Bitmap bitmap) {
		Bitmap b = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			FileDescriptor fd = is.getFD();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);

			// A bounds-only decode that cannot read the image leaves outWidth and outHeight at -1,
			// so the method stops here.
			if (options.mCancel || options.outWidth == -1
					|| options.outHeight == -1) {
				return null;
			}

			// sample by the larger of the two downscale ratios
			int widthRatio = options.outWidth / width;
			int heightRatio = options.outHeight / height;
			// Uses the larger integer ratio. For example, 4000x3000 shrunk to 200x200 gives ratios
			// 20 and 15, so the sample size is 20. For images smaller than the target, the ratio
			// is 0, which BitmapFactory treats as 1.
			options.inSampleSize = widthRatio <= heightRatio ? heightRatio : widthRatio;
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Asks the decoder to reuse the passed bitmap's memory; a null bitmap means a new one
			// is allocated.
			options.inBitmap = bitmap;
			b = BitmapFactory.decodeFileDescriptor(fd, null, options);
			// OPTIONS_RECYCLE_INPUT recycles the sampled decode after cropping, so b ends up
			// pointing only at the cropped copy.
			b = ThumbnailUtils.extractThumbnail(b, width,
					height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			File file = com.valrador.camera3d.common.FileUtils.getThumbnailFile(path);
			FileOutputStream stream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
		} catch (IOException ex) {
			Log.e(TAG, "", ex);
		} catch (OutOfMemoryError e) {
			// Ignore this image.
			Log.e(TAG, "Unable to decode file " + path + ". OutOfMemoryError.", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		return b;
	}
	
	/**
	 * Returns the clockwise rotation that ExifReader.toDegrees gives for the orientation tag.
	 * Returns 0 when the path is null, the file cannot be read, or the tag is absent.
	 */
	public static int getExifRotation(String imagefile) {
		int DegreesRotated = 0;
		if (imagefile != null) {
			ExifReader exifReader = new ExifReader();
			try {
				exifReader.loadFile(imagefile);
				Integer tagValue = exifReader.getShortTag(ExifReader.TAG_ORIENTATION);
				if (null != tagValue) {
					// returns the clockwise rotation angle in degrees ,if the
					// exif tag is defined; otherwise 0
					DegreesRotated = ExifReader
							.toDegrees(tagValue.shortValue());
				}
			} catch (IOException e) {
			}
		}
		return DegreesRotated;
	}

	/**
	 * Returns true as soon as any image in any album has checked set to false. Returns false when
	 * albums is empty or every image is checked.
	 */
	public static boolean anyItemSelected() {
		if (albums.size() > 0) {
			for (ImageList imageList : albums) {
				for (StereoImageItem img : imageList.images) {
					if (!img.checked)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when at least one selected item is checked, i.e. is a video.
	 */
	public static boolean hasSelectedVideoItem() {
		if (albums.size() > 0) {
			for (ImageList imageList : albums) {
				for (StereoImageItem img : imageList.images) {
					// Stops at the first checked image in any album; returns false for no albums
					// or no checked image.
					if (img.checked)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any key in fileTypes ends in jpg or jps, ignoring case. For example, "IMG.JPS"
	 * counts.
	 */
	public static boolean hasImageFile() {
		if (fileTypes.size() == 0) {
			return false;
		}
		for (Map.Entry<String, String> entry : fileTypes.entrySet()) {
			String filename = entry.getKey();
			if (FileUtils.getFileExtension(filename).equalsIgnoreCase("jpg")
					|| FileUtils.getFileExtension(filename).equalsIgnoreCase("jps")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any key in fileTypes has the extension mp4, ignoring case.
	 */
	public static boolean hasSelectedVideo() {
		if (fileTypes.size() == 0) {
			return false;
		}
		for (Map.Entry<String, String> entry : fileTypes.entrySet()) {
			String filename = entry.getKey();
			if (FileUtils.getFileExtension(filename).equalsIgnoreCase("mp4")) {
				return true;
			}
		}
		return false;
	}

}
