package com.valrador.camera3d.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.valrador.camera3d.camera.CameraDevice;
import com.valrador.camera3d.camera.CameraManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the camera and editor screens: display rotation, camera capabilities, preview sizes,
 * thumbnails and file names.
 */
public class DisplayUtil {

	/**
	 * Ratios are compared with this slack, e.g. 854x480 gives 1.7792, which is 0.0014 off 16/9, so
	 * it does not count as 16:9.
	 */
	private static final double ASPECT_TOLERANCE = 0.001;

	/**
	 * A name made of the current time, e.g. 20160321_142501.
	 */
	public static String createFileName() {
		// Locale.US keeps the digits Western on any device locale; two names made within the same
		// second are equal.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	public static String getPhotoName() {
		return "IMG_" + createFileName();
	}

	/**
	 * The name of a camera picture; the same as getPhotoName.
	 */
	public static String generateFileName() {
		return getPhotoName();
	}

	public static String getVideoName() {
		return "VID_" + createFileName();
	}

	/**
	 * @return the rotation of the screen in degrees: 0, 90, 180 or 270
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			// ROTATION_0 and any unknown value both give 0.
			return 0;
		}
	}

	/**
	 * @return the rotation the preview of the camera needs on a screen turned by degrees
	 */
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// the front preview is mirrored
			result = (info.orientation + degrees) % 360;
			// Mirroring reverses the turn, e.g. orientation 270 at 0 degrees gives 270, then (360
			// - 270) % 360 = 90.
			result = (360 - result) % 360;
		} else {
			// Adding 360 keeps the value positive before %, e.g. orientation 90 at 270 degrees
			// gives 180.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @return the largest size of the target ratio, or null if no size has it
	 */
	public static Camera.Size getBestPreviewSize(Context context, List<Camera.Size> sizes, double targetRatio) {
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// The cast avoids integer division, which would turn 16:9 into 1.
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			// Strictly larger, so of two sizes with equal area the first one is kept.
			if (best == null || size.width * size.height > best.width * best.height) {
				best = size;
			}
		}
		return best;
	}

	/**
	 * @return the size of the target ratio whose height is nearest the screen's short side; if no
	 *         size has the ratio, the nearest in height of them all
	 */
	public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, double targetRatio) {
		if (sizes == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The short side, so the choice is the same in either orientation.
		int targetHeight = Math.min(dm.widthPixels, dm.heightPixels);
		Camera.Size optimal = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			// Strictly nearer, so of equally near sizes the first one wins.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimal = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// The fallback ignores the ratio; minDiff is still MAX_VALUE here, so any size qualifies,
		// and null is returned only for an empty list.
		if (optimal == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimal = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimal;
	}

	public static boolean isFrontCamera(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Only the back cameras have a flash; every other camera is special.
	 */
	public static boolean isSpecialCamera(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Front cameras and any other facing that is not back count as special.
		return info.facing != Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public static boolean isSupported(String value, List<String> supported) {
		// A null list means the value is not supported.
		return supported != null && supported.indexOf(value) >= 0;
	}

	public static boolean isFocusAreaSupported(Camera.Parameters params) {
		// Focus areas count only when auto focus mode is also offered.
		return params.getMaxNumFocusAreas() > 0
				&& isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
	}

	public static boolean isMeteringAreaSupported(Camera.Parameters params) {
		return params.getMaxNumMeteringAreas() > 0;
	}

	public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
		return params.isAutoExposureLockSupported();
	}

	public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
		return params.isAutoWhiteBalanceLockSupported();
	}

	/**
	 * Opens the camera through CameraManager; on failure the callback is told why and null is
	 * returned.
	 */
	public static CameraDevice.CameraProxy openCamera(Activity activity, int cameraId, Handler handler,
			CameraDevice.CameraOpenErrorCallback callback) {
		return CameraManager.instance().open(activity, cameraId, callback);
	}

	/**
	 * Decodes the picture at no less than width x height and crops it to exactly that size.
	 */
	public static Bitmap decodeThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass decodes no pixels; a missing or unreadable file gives no positive size.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// width and height must be positive. Taking the smaller quotient keeps both sides at or
		// above the target, e.g. 4000x3000 for 200x200 gives min(20,15) = 15, which the decoder
		// rounds down to 8, giving 500x375.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Crops the middle to exactly width x height and recycles the decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * @return a copy of the bitmap turned clockwise by degrees
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With filter set, the turned pixels are smoothed; at 90 or 270 degrees the copy's width
		// and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
