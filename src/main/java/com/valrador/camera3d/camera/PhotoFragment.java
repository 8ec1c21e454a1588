/*
 * Runs the 2D photo screen. It inflates the layout and the portrait camera controls, and docks the
 * filter panel at the bottom or on the right. It turns a captured JPEG into a correctly rotated
 * bitmap and saves it to the photo directory through gpuImage with a SaveCallback. When a file is
 * ready, onPhotoFileReady adds it to the album through SiblingsLoadTask and AlbumInsertCallback.
 * onPhotoPathReady and onShutterReleased show modal result dialogs. Fields such as rootView,
 * activity, handler, gpuImage and openCamera are shared with PhotoBaseFragment.
 */
package com.valrador.camera3d.camera;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.camera.exif.ExifReader;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.album.SiblingsLoadTask;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.List;

public class PhotoFragment extends PhotoBaseFragment implements
		View.OnClickListener {
	private FilterStateTracker filterStateTracker;
	private final ExifReader exifReader = new ExifReader();
	private boolean captureInProgress;
	long lastCaptureTime;
	private static final int SYNTHESIS_MSG = 1;
	Handler synthesisHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onCreateView, which reads the filter state; onCreate runs first in the
		// fragment lifecycle.
		filterStateTracker = new FilterStateTracker(getActivity());
		// A Handler built without a Looper binds to the current thread's looper, here the thread
		// running onCreate.
		synthesisHandler = new SynthesisHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_photo_2d_fragment,
				container, false);
		// filterPanelContainer is only looked up when the activity supports filters; otherwise
		// updateFilterLayout does nothing here.
		if (!activity.isFilterUnsupported()) {
			filterPanelContainer = (FrameLayout) rootView
					.findViewById(R.id.id_filter_layout);
		}
		// An enabled filter state selects the side (landscape) filter layout; otherwise the bottom
		// layout is used.
		if (filterStateTracker.isFilterEnabled())
			updateFilterLayout(false);
		else
			updateFilterLayout(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		flashIcons = FLASH_ICONS_2D;
		openCamera = (FrameLayout) getView().findViewById(
				R.id.camera_control_container);
		int orientation = getActivity().getResources().getConfiguration().orientation;
		// Controls are inflated only in portrait; in landscape the container stays empty until
		// onConfigurationChanged sees portrait.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			LayoutInflater.from(context).inflate(
					R.layout.camera_control_2d, openCamera);
			initViews(openCamera);
		}
	}

	@Override
	public void onResume() {
		// Portrait is requested before the base class resumes.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The control_view_2d check keeps a second copy of the controls from being inflated
			// when they are already present; when they are rebuilt, the filter panel is also reset
			// to the bottom layout.
			if (openCamera.findViewById(R.id.control_view_2d) == null) {
				openCamera.removeAllViews();
				LayoutInflater.from(context).inflate(
						R.layout.camera_control_2d, openCamera);
				initViews(openCamera);
				updateFilterLayout(true);
			}
		}
	}

	/**
	 * Both branches clear the container, inflate the matching filter view, and swap the
	 * RelativeLayout anchor between parent bottom and parent right. The panel always ends up GONE,
	 * and nothing happens when the container was never looked up.
	 */
	private void updateFilterLayout(boolean isShowBottom) {
		if (filterPanelContainer != null) {
			if (isShowBottom) {
				filterPanelContainer.removeAllViews();
				LayoutInflater.from(context).inflate(
						R.layout.camera_filter_view, filterPanelContainer);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterPanelContainer
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				filterPanelContainer.setLayoutParams(params);
				initFilterList(filterPanelContainer, true);
			} else {
				filterPanelContainer.removeAllViews();
				LayoutInflater.from(context).inflate(
						R.layout.camera_filter_view_land, filterPanelContainer);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterPanelContainer
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				// Only the side layout resets margins to zero; the bottom branch keeps whatever
				// margins the params already had.
				params.setMargins(0, 0, 0, 0);
				filterPanelContainer.setLayoutParams(params);
				initFilterList(filterPanelContainer, false);
			}
			filterPanelContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onJpegData(final byte[] data, final CameraDevice.CameraProxy listener) {
		if (!captureInProgress) {
			lastCaptureTime = System.currentTimeMillis();

			DebugLog.logDebug("photo", "jpegData size:" + data.length);
			// The orientation is read from the raw JPEG's EXIF before decoding; a value of 0 means
			// the decoded bitmap is saved without rotation.
			int exifOrientation = exifReader.getExifOrientation(exifReader
							.readExifInfo(data));
			Bitmap sourceBitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);

			Bitmap savedBitmap = sourceBitmap;

			// rotate bitmap to correct orientation.
			if (exifOrientation != 0) {
				savedBitmap = DisplayUtil.rotateBitmap(sourceBitmap,
						exifOrientation);
			}

			String fileName = DisplayUtil.generateFileName() + ".jpg";

			// A comment is requested for the saved image only when the fragment is not in effect
			// mode.
			boolean createComment = !isEffectMode();
			handler.obtainMessage(10).sendToTarget();
			handler.obtainMessage(14).sendToTarget();

			// The file name is a generated name plus ".jpg"; the outcome comes back through a
			// SaveCallback bound to this fragment.
			gpuImage.saveBitmap(savedBitmap, FileUtils.photoDir, fileName,createComment, 
					new SaveCallback(this));

			// lastCaptureTime is reset to 0 right after the save is handed to gpuImage.
			lastCaptureTime = 0;
		}
	}

	@Override
	public void onPhotoPathReady(final String savedPath, boolean isVideo) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.video_2d_created)
				.setCancelable(false)
				.setPositiveButton("点击查看",
						new ViewPhotoClickListener(PhotoFragment.this, savedPath))
				.setNegativeButton("再拍一张", new RetakeClickListener(
						PhotoFragment.this)).show();
	}

	@Override
	public void onShutterReleased() {

		new AlertDialog.Builder(context)
				.setMessage(R.string.photo_3d_created_failed)
				.setCancelable(false)
				.setPositiveButton("关闭",
						new CloseDialogClickListener(this)).show();
	}

	@Override
	protected void onPhotoFileReady(File file) {
		// The album insert runs only when the activity has a last saved path and that file still
		// exists; a null path or a missing file skips it.
		if (activity.getLastSavedPath() != null) {
			File lastFile = new File(activity.getLastSavedPath());
			if (!lastFile.exists()) {
				return;
			}
			insertIntoAlbum(file);
		}
	}

	private void insertIntoAlbum(File file) {
		if (file != null) {
			AlbumInsertCallback cb = new AlbumInsertCallback(this, file);
			SiblingsLoadTask task = new SiblingsLoadTask(activity, cb);
			task.execute(new String[]{file.getAbsolutePath()});
		}
	}

	/**
	 * Returns the index of the first item whose imagePath ends with the file's absolute path. A
	 * match at the first item and no match both return 0.
	 */
	int indexOfFileInList(File file, List<StereoImageItem> list) {
		int matchIndex = 0;
		for (StereoImageItem item : list) {
			if (item.imagePath.endsWith(file.getAbsolutePath())) {
				matchIndex = list.indexOf(item);
				break;
			}
		}
		return matchIndex;
	}

	@Override
	protected void onCaptureStart() {
		super.onCaptureStart();
	}

	@Override
	public void onCaptureFinish() {

		super.onCaptureFinish();

	}

	private class SynthesisHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be a String file name; the effect index is read when the message is
			// handled, not when it was posted.
			case SYNTHESIS_MSG: {
				DebugLog.logDebug("photo", "开始合成！");
				String filename = (String)msg.obj;
				int effect = effectResources.getCurrentIndex();
				activity.onSynthesisFinished(filename,effect);
				break;
			}

			default:
				break;
			}
		}

	}

}
