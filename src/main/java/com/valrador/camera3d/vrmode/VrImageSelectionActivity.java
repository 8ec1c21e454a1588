/*
 * Shows a list of stereo images, passed in through the launching intent, on a VR surface. The
 * image sits in a layout with left and right halves that each get the same counter, hint text and
 * arrow views. Key releases open the menu activity, open the viewer, delete the current image or
 * return to the caller. In slide-show mode a handler message chain loads each next image after
 * slideDuration. An accelerometer listener is registered in onCreate and removed in onDestroy, and
 * menu results drive saving and deleting through onActivityResult.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.mojing.MojingSurfaceView;
import com.cyveto.mojing.MojingVrActivity;
import com.cyveto.mojing.input.base.MojingKeyCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.settings.SlideShowSettingActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.vralbum.VRMenuActivity;
import com.valrador.camera3d.vrmode.render.PlayerController;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Running on the Mojing VR activity base, it supplies the GL surface used by initSurface.
 */
public class VrImageSelectionActivity extends MojingVrActivity implements Runnable {
	static final String TAG = VrImageSelectionActivity.class.getSimpleName();

	public static final String PREF_SHOW_GUIDE_KEY = "pref_show_vr_head_action_guide_key";

	PlayerController renderer;
	MojingSurfaceView surfaceView;

	private LinearLayout arrowProgressLayout = null;
	private RelativeLayout leftPart = null;
	private RelativeLayout rightPart = null;
	// arrows for progress
	ArrowRoundProgressLayout leftTopArrow;
	ArrowRoundProgressLayout rightTopArrow;

	ArrowRoundProgressLayout leftBottomArrow;
	ArrowRoundProgressLayout rightBottomArrow;

	ArrowRoundProgressLayout leftLeftArrow;
	ArrowRoundProgressLayout rightLeftArrow;

	ArrowRoundProgressLayout leftRightArrow;
	ArrowRoundProgressLayout rightRightArrow;

	TextView leftToast;
	TextView rightToast;

	LinearLayout guideLayout;
	private TextView leftNumText;
	private TextView rightNumText;
	private TextView sensorNameLeft;
	private TextView sensorNameRight;
	ImageView imageView;

	ImageLoader imageLoader;
	DisplayImageOptions loadingOptions;
	DisplayImageOptions plainOptions;

	boolean showGuide = true;

	private TextView outputText;

	SensorManager sensorManager;
	private HeadSensorListener headSensorListener;

	/**
	 * Holds the x, y and z readings of an accelerometer event.
	 */
	float[] accelerometerValues = new float[3];
	float[] orientationValues = new float[3];
	// set once the head's baseline angles are caught
	boolean changed = false;
	// a yaw (left/right) or pitch (up/down) action is armed until the head comes back to centre
	boolean unusedFlagE = false;
	boolean unusedFlagF = false;

	/**
	 * Taken from the "IMG_LIST" extra, and shrunk in place by deleteCurrent; the index fields
	 * below all point into it.
	 */
	ArrayList<StereoImageItem> imageList = null;

	/**
	 * The start value is replaced in onCreate by the "IMG_INDEX" extra, which defaults to 0.
	 */
	int currentIndex = 1;
	/**
	 * Comes from the "albumType" extra, defaulting to 3; onKeyUp maps 3 to menu operateType 2 and
	 * any other value to 1.
	 */
	private int albumType;
	private static final int STATE_NONE = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_DELETE = 2;

	protected Handler handler;
	protected Runnable hideToastTask;
	protected Runnable hideGuideTask;

	// show a toast when turning image
	boolean toastEnabled = false;

	boolean uiInvisible = false;
	boolean reachedEnd = false;
	boolean guideVisible = false;
	private boolean isDeleted = false;
	/**
	 * While this equals STATE_MENU, the confirm keys delete the current image and back only clears
	 * the state.
	 */
	private int menuState = STATE_NONE;

	private final int animTypeZero = 0;
	private final int animTypeOne = 1;
	private final int animTypeTwo = 2;
	private final int animTypeThree = 3;
	private final int animTypeFour = 4;

	// delay before the guide timer task runs: 5s
	private int slideDelay = 5000;

	/**
	 * Stored in milliseconds; onCreate replaces it with the stored seconds setting times 1000.
	 */
	private int slideDuration = 5000;

	ImageLoadingListener slideShowListener = new SlideShowImageListener(this);

	private boolean isRemote = false;

	// show mode passed in the intent, e.g. image slide show
	String showMode = null;
	int endHintId = -1;
	int position = 0;
	boolean atEnd = false;

	boolean showGuide2;
	int hintResId = 0;
	Bitmap currentBitmap = null;
	boolean loading = false;

	/**
	 * Filled by buildKeyNames with int key-code value to field name, for both tables.
	 */
	SparseArray<String> keyNames = new SparseArray<String>();
	SparseArray<String> axisNames = new SparseArray<String>();

	private void initSurface() {
		// The renderer is set before the render mode, as GLSurfaceView requires for setRenderMode.
		renderer = new PlayerController(this);
		surfaceView = super.getSurfaceView();
		surfaceView.setTimeWarp(true);
		surfaceView.setMultiThread(true);
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		surfaceView.requestFocus();
		surfaceView.setFocusableInTouchMode(true);
	}

	private void buildKeyNames() {
		Field[] fields;
		try {
			// getFields returns only public fields, and getInt(null) reads them as statics.
			fields = MojingKeyCode.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				String name = fields[i].getName();
				if (name.startsWith("KEYCODE")) {
					// SparseArray.put replaces an existing entry, so when two fields share a value
					// the later field's name is kept.
					keyNames.put(fields[i].getInt(null), name);
				} else if (name.startsWith("AXIS")) {
					axisNames.put(fields[i].getInt(null), name);
				}
			}
		} catch (IllegalAccessException e) {
			// An exception here stops the loop, so the tables hold only the fields read before it.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is registered here and unregistered in onDestroy.
		headSensorListener = new HeadSensorListener(this);
		sensorManager.registerListener(headSensorListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onDestroy() {
		// Both fields stay null if onCreate failed before initSensor, so the check keeps onDestroy
		// from failing there.
		if (sensorManager != null && headSensorListener != null) {
			sensorManager.unregisterListener(headSensorListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The list cast is unchecked, and index 0 is read at once, so the caller must pass a
		// non-empty list.
		imageList = (ArrayList<StereoImageItem>) getIntent().getSerializableExtra("IMG_LIST");
		if (imageList.get(0).imagePath.contains("http://") || imageList.get(0).imagePath.contains("https://"))
			isRemote = true;
		currentIndex = intent.getIntExtra("IMG_INDEX", 0);
		albumType = intent.getIntExtra("albumType", 3);
		showMode = intent.getStringExtra("image_show_mode");
		imageLoader = ImageLoader.getInstance();
		// Shows the default image while loading, for an empty URI and on failure; RGB_565 uses 2
		// bytes per pixel against 4 for ARGB_8888.
		loadingOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_3d_image).showImageForEmptyUri(R.drawable.default_3d_image)
				.showImageOnFail(R.drawable.default_3d_image).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The same caching and decoding as loadingOptions, but without placeholder images.
		plainOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		slideDuration = SlideShowSettingActivity
				.getDurationSeconds(PrefsHelper.getInt(this, "slide_show_duration")) * 1000;
		DebugLog.logDebug(TAG, " mSlideShowTimer " + slideDuration);
		// The handler, loader, options and show mode must all be ready before bindViews, because
		// it displays the first image straight away.
		handler = new SlideShowHandler(this);
		buildKeyNames();
		initSurface();
		setContentView(R.layout.vr_selection);
		bindViews();
		initSensor();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The runnables are built again on each resume; the guide task is posted at once and
		// onPause removes it if it has not run yet.
		createTasks();
		handler.post(hideGuideTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(hideGuideTask);
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.vr_selection_image);
		leftNumText = (TextView) findViewById(R.id.numLeft);
		rightNumText = (TextView) findViewById(R.id.numRight);
		sensorNameLeft = (TextView) findViewById(R.id.sendor_name_left);
		sensorNameRight = (TextView) findViewById(R.id.sendor_name_right);

		arrowProgressLayout = (LinearLayout) findViewById(R.id.arrow_progress);
		// Each half is searched separately because both halves use the same child ids; a lookup on
		// the whole layout would only find the first half's copy.
		leftPart = (RelativeLayout) arrowProgressLayout.findViewById(R.id.left_part);
		rightPart = (RelativeLayout) arrowProgressLayout.findViewById(R.id.right_part);
		leftTopArrow = (ArrowRoundProgressLayout) leftPart.findViewById(R.id.arrow_round_layout_up);
		rightTopArrow = (ArrowRoundProgressLayout) rightPart.findViewById(R.id.arrow_round_layout_up);

		leftBottomArrow = (ArrowRoundProgressLayout) leftPart.findViewById(R.id.arrow_round_layout_bottom);
		rightBottomArrow = (ArrowRoundProgressLayout) rightPart.findViewById(R.id.arrow_round_layout_bottom);

		leftLeftArrow = (ArrowRoundProgressLayout) leftPart.findViewById(R.id.arrow_round_layout_left);
		rightLeftArrow = (ArrowRoundProgressLayout) rightPart.findViewById(R.id.arrow_round_layout_left);

		leftRightArrow = (ArrowRoundProgressLayout) leftPart.findViewById(R.id.arrow_round_layout_right);
		rightRightArrow = (ArrowRoundProgressLayout) rightPart.findViewById(R.id.arrow_round_layout_right);

		leftToast = (TextView) leftPart.findViewById(R.id.text_toast);
		rightToast = (TextView) rightPart.findViewById(R.id.text_toast);

		guideLayout = (LinearLayout) findViewById(R.id.operationGuideLayout);
		// The guide shows unless the preference was stored as false.
		showGuide = PrefsHelper.getBooleanWithDefault(this, PREF_SHOW_GUIDE_KEY, true);
		if (!showGuide) {
			guideLayout.setVisibility(View.GONE);
		} else {
			// A daemon Timer, so PollTimerTask runs on a background thread after slideDelay, 5000
			// ms, and won't keep the process alive.
			Timer timer = new Timer(true);
			timer.schedule(new PollTimerTask(this), slideDelay);
		}

		outputText = (TextView) findViewById(R.id.output_textview);

		// Only slide-show mode passes slideShowListener, which starts the automatic chain from the
		// first loaded image.
		if (showMode != null && showMode.equals("image_slide_show")) {
			displayImage(slideShowListener, loadingOptions);
		} else {
			displayImage(null, loadingOptions);
		}

		updateCounter();
	}

	void displayImage(ImageLoadingListener listener, DisplayImageOptions options) {
		if (isRemote || showMode == null)
			imageLoader.displayImage(imageList.get(currentIndex).imagePath, imageView, options, listener);
		else
			imageLoader.displayImage("file://" + imageList.get(currentIndex).imagePath, imageView, options, listener);
	}

	boolean isFirst(int index) {
		return index == 0;
	}

	boolean isLast(int index) {
		// On an empty list this compares against -1.
		return index == imageList.size() - 1;
	}

	private void createTasks() {
		hideGuideTask = new HeadTurnRunnable(this);
		hideToastTask = new HideGuideRunnable(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_Y:
			Log.e("MojingActivity", "KEYCODE_MENU " + keyCode);
			Intent intent = new Intent(getApplicationContext(), VRMenuActivity.class);
			// albumType 3, also the default when the extra is missing, asks the menu for
			// operateType 2; results come back through onActivityResult with request code 291.
			if (albumType == 3) {
				intent.putExtra("operateType", 2);
			} else {
				intent.putExtra("operateType", 1);
			}
			startActivityForResult(intent, 291);
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			Log.e("MojingActivity", "KEYCODE_BACK " + keyCode);
			// In the menu state back only leaves that state; otherwise the caller gets result code
			// 2 with the current index and whether any file was deleted.
			if (menuState == STATE_MENU) {
				menuState = STATE_NONE;
				hideToast();
			} else {
				Intent intent2 = new Intent();
				intent2.putExtra("currentIndex", currentIndex);
				intent2.putExtra("isDel", isDeleted);
				setResult(2, intent2);
				finish();
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
		case KeyEvent.KEYCODE_ENTER:
			if (menuState == STATE_MENU) {
				deleteCurrent();
				hideToast();
				menuState = STATE_NONE;
			} else {
				Intent cIntent = new Intent(this, VrImageViewActivity.class);
				cIntent.putExtra("PIC_PATH", imageList.get(currentIndex).imagePath);
				startActivity(cIntent);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			Log.e("MojingActivity", "KEYCODE_DPAD_CENTER " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.e("MojingActivity", "KEYCODE_DPAD_LEFT " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.e("MojingActivity", "KEYCODE_DPAD_RIGHT " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.e("MojingActivity", "KEYCODE_DPAD_UP " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.e("MojingActivity", "KEYCODE_DPAD_DOWN " + keyCode);
			break;
		case KeyEvent.KEYCODE_HOME:
			Log.e("MojingActivity", "KEYCODE_HOME " + keyCode);
			break;
		default:
			Log.e("MojingActivity", "KEY VALUE " + keyCode);
			break;
		}
		// The counter is refreshed after every key, including ones that do nothing, and the method
		// always reports the event as handled.
		updateCounter();
		return true;
	}

	private void noopLog(String msg) {

	}

	private void goPrevious() {
		// At index 0 a hint is shown instead of moving; atEnd is set and endHintId reset to -1.
		if (isFirst(currentIndex)) {
			showHint(R.string.vr_first_image);
			atEnd = true;
			endHintId = -1;
		} else {
			if (toastEnabled) {
				Toast.makeText(getBaseContext(), "左转", Toast.LENGTH_SHORT).show();
			}
			runOnUiThread(new PrevImageRunnable(this));
		}
	}

	private void goNext() {
		if (isLast(currentIndex)) {
			// At the last image a slide show shows its end hint and sends message 3 after 1000 ms;
			// other modes only show the last-image hint.
			if (showMode != null && showMode.equals("image_slide_show")) {
				showHint(R.string.vr_slide_end_hint);
				handler.sendEmptyMessageDelayed(3, 1000);
			} else {
				showHint(R.string.vr_last_image);
			}
			atEnd = true;
			endHintId = -1;
		} else {
			if (toastEnabled) {
				Toast.makeText(getBaseContext(), "右转", Toast.LENGTH_SHORT).show();
			}
			runOnUiThread(new NextImageRunnable(this));
		}
	}

	/**
	 * The counter is updated before showNextImage increments currentIndex, so it shows the bitmap
	 * just displayed.
	 */
	void showBitmap(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
		updateCounter();
		showNextImage();
	}

	final void showNextImage() {
		// With 3 images and currentIndex 1, index 2 is loaded and message 0 is sent after
		// slideDuration; with currentIndex 2 only message 2 is sent.
		if (currentIndex + 1 < imageList.size()) {
			loading = false;
			currentBitmap = null;
			currentIndex++;
			if (isRemote)
				loadImage(imageList.get(currentIndex).imagePath);
			else
				loadImage("file://" + imageList.get(currentIndex).imagePath);
			handler.sendEmptyMessageDelayed(0, slideDuration);
		} else {
			loading = false;
			currentBitmap = null;
			handler.sendEmptyMessageDelayed(2, slideDuration);
		}
	}

	private void loadImage(String path) {
		imageLoader.loadImage(path, new SelectionImageLoadListener(this));
	}

	void showHintText(int id, int index) {
		// The string resource must hold a format slot that takes index.
		leftToast.setText(String.format(getResources().getString(id), index));
		rightToast.setText(String.format(getResources().getString(id), index));
	}

	void showHint(int resId) {
		// A hint is dropped while the left hint is already visible, so the first of two close
		// hints wins.
		if (leftToast.getVisibility() != View.VISIBLE) {
			// The slide hints are format strings, filled here with the fixed value 3.
			if (resId == R.string.vr_slide_begin_hint || resId == R.string.vr_slide_end_hint
					|| resId == R.string.vr_slide_error_hint) {
				leftToast.setVisibility(View.VISIBLE);
				leftToast.setText(String.format(getResources().getString(resId), 3));
				rightToast.setVisibility(View.VISIBLE);
				rightToast.setText(String.format(getResources().getString(resId), 3));
			} else {
				leftToast.setVisibility(View.VISIBLE);
				leftToast.setText(resId);
				rightToast.setVisibility(View.VISIBLE);
				rightToast.setText(resId);
			}
			// hintResId is stored before HideInfoScheduler runs, so the hiding step can see which
			// hint is shown.
			hintResId = resId;
			runOnUiThread(new HideInfoScheduler(this));
		}
	}

	final void hideToast() {
		leftToast.setVisibility(View.INVISIBLE);
		rightToast.setVisibility(View.INVISIBLE);
	}

	private void deleteCurrent() {
		// Files go first, while the item is still at currentIndex, and then the entry is removed.
		deleteItemFiles(imageList.get(currentIndex));
		imageList.remove(currentIndex);
		// Deleting the only image returns result 2 with index 0 and closes the activity.
		if (imageList.size() == 0) {
			Intent intent = new Intent();
			intent.putExtra("currentIndex", 0);
			intent.putExtra("isDel", isDeleted);
			setResult(2, intent);
			finish();
		} else {
			// Removing the last entry steps back: with 3 items at index 2, size becomes 2, so the
			// index goes to 1; otherwise the following image moves into the current index.
			if (currentIndex == imageList.size()) {
				currentIndex--;
			}
			displayImage(null, loadingOptions);
		}
	}

	private void deleteItemFiles(StereoImageItem item) {
		// The prefix is stripped on the item itself, so the list entry keeps the bare path after
		// this call.
		if (item.imagePath.contains("file://")) {
			item.imagePath = item.imagePath.replace("file://", "");
		}
		File file = new File(item.imagePath);

		// Checked items get their video thumbnail deleted, by name, looked up from the path when
		// name is null.
		if (item.checked) {
			if (item.name == null)
				item.name = BitmapUtil.getVideoIdByPath(this, item.imagePath);
			if (item.name != null) {
				BitmapUtil.deleteVideoThumbnailFile(this, item.name);
			}
		} else {
			// With a thumbnail path only the thumbnail file is deleted here; the main file is
			// handled by the step at the end.
			if (item.thumbPath != null) {
				File thumbFile = new File(item.thumbPath);
				if (thumbFile.exists() && thumbFile.isFile()) {
					thumbFile.delete();
				}
			} else {
				if (file.exists() && file.isFile()) {
					isDeleted = true;
				}
				// isDeleted is set before the delete call, from whether a regular file existed.
				com.valrador.camera3d.util.FileUtils.deleteFile(item.imagePath);
			}
			// The media scanner is told about the path so the gallery drops the deleted entry;
			// checked items skip this broadcast.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
		}

		// delete file
		if (file.exists() && file.isFile()) {
			// isDeleted is never cleared, so once any delete succeeds the result sent back reports
			// true.
			if (!isDeleted) {
				isDeleted = true;
			}
			file.delete();
		}
	}

	final void updateCounter() {
		// The index is shown 1-based: index 1 of 5 reads "2 / 5".
		leftNumText.setText((currentIndex + 1) + " / " + imageList.size());
		rightNumText.setText((currentIndex + 1) + " / " + imageList.size());
		// Only remote items show a name, prefixed with a fixed label; a null name leaves the
		// earlier text in place.
		if (isRemote) {
			StereoImageItem item = imageList.get(currentIndex);
			if (item != null && item.name != null) {
				sensorNameLeft.setText("作者：" + item.name);
				sensorNameRight.setText("作者：" + item.name);
			}
		}
	}

	@Override
	public void run() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, which the menu activity sets; requestCode is not checked.
		switch (resultCode) {
		case 1:// 保存
			// The save hint is shown whatever saveImage returns.
			saveImage(imageList.get(currentIndex).imagePath);
			showHint(R.string.save_pic_hint);
			break;
		case 2:// 删除图片并重新显示
			Log.e(TAG, "删除成功");
			// deleteCurrent may finish the activity when the list becomes empty; the counter
			// update and hint still run on the list left over.
			deleteCurrent();
			updateCounter();
			showHint(R.string.del_pic_hint);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean saveImage(String path) {
		// The image is loaded synchronously from the current item's path, so a remote image blocks
		// this thread until it is fetched.
		Bitmap map = imageLoader.loadImageSync(imageList.get(currentIndex).imagePath, loadingOptions);
		if (map == null) {
			return false;
		}
		// 文件名
		String s = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
		String fileString = FileUtils.getThumbnailFile(s).getPath();
		File destFileDir = new File(fileString);

		// An existing file is kept as it is; the write happens only when no file is there.
		if (destFileDir.exists()) {
			Log.i(TAG, "file is exists ");
		} else {
			Log.i(TAG, "file is not exists ");
			try {
				FileOutputStream fOut = new FileOutputStream(destFileDir);
				// 写入到文件中
				map.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				fOut.flush();
				fOut.close();
				// 如果图像还原后的Bitmap对象不需要再使用的情况,也就是说该Bitmap 已经没有作用的情况,尽快的释放该Bitmap的内存空间
				map.recycle();
				Log.i(TAG, "已经保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 最后通知图库更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(destFileDir.getParentFile()));
		sendBroadcast(intent);
		return true;
	}
}
