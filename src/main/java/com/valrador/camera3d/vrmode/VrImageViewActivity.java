/*
 * Shows one side-by-side stereo image in VR. The image named by PIC_PATH is loaded, split into
 * left and right halves for the two eye views, and panned horizontally as the head turns.
 * HeadTracker calls onUpdate. The first quaternion component, scaled by TURN_SCALE, is added to
 * the left view's image X and clamped, and the same shift is then applied to the right view. Keys
 * are logged, and back keys close the activity.
 */
package com.valrador.camera3d.vrmode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.cyveto.mojing.MojingSurfaceView;
import com.cyveto.mojing.MojingVrActivity;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.MojingKeyCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.vrmode.render.PlayerController;
import com.valrador.camera3d.vrmode.orientation.HeadTracker;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;
import com.valrador.uo.vn.vrcamera.R;

import java.lang.reflect.Field;

public class VrImageViewActivity extends MojingVrActivity implements
		HeadTracker.TrackerCallback {

	private static final String TAG = VrImageViewActivity.class
			.getSimpleName();

	/**
	 * Turns the first quaternion component into a pixel shift; for example, 0.1 gives 5 px per
	 * update.
	 */
	private final static float TURN_SCALE = 50f;
	/**
	 * Passed to imageScroller when it is created in onCreate.
	 */
	private static final int POLL_INTERVAL = 100;

	MojingSurfaceView surfaceView;
	PlayerController renderer;
	MojingInputManager inputManager;
	
	GestureImageView leftImage;
	GestureImageView rightImage;
	
	private RelativeLayout leftPart=null;
    private RelativeLayout rightPart=null;
    private ArrowRoundProgressLayout leftArrowLayout=null;
    private ArrowRoundProgressLayout rightArrowLayout=null;

	protected Handler handler;
	protected Runnable updateRunnable;

	private boolean isActive = false;
	
	private com.polites.android.n imageScroller;
	/**
	 * Resumed in onResume and stopped in onPause, so updates arrive only while the activity is in
	 * the foreground.
	 */
	private HeadTracker headTracker;

	/**
	 * Filled by collectKeyNames from MojingKeyCode's public constants and keyed by their int
	 * values.
	 */
	SparseArray<String> keyNames = new SparseArray<String>();
	SparseArray<String> axisNames = new SparseArray<String>();
	private String filePath;
	/**
	 * The full stereo image that both eye halves are cut from.
	 */
	private Bitmap bitmap;
		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;

	/**
	 * Sets up the surface inherited from MojingVrActivity with PlayerController as its renderer,
	 * drawing continuously, and gives the surface focus. onCreate runs this before setContentView.
	 */
	private void setupSurface() {
		// Setup custom renderer
		renderer = new PlayerController(VrImageViewActivity.this);

		// Setup surface
		surfaceView = super.getSurfaceView();
		surfaceView.setTimeWarp(true);
		surfaceView.setMultiThread(true);
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		surfaceView.requestFocus();
		surfaceView.setFocusableInTouchMode(true);
	}

	
	/**
	 * The steps run in order: surface setup, a blocking bitmap load, then layout inflation. Both
	 * eye views need the bitmap as soon as they are found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupSurface();
		collectKeyNames();
		
			filePath = getIntent().getStringExtra("PIC_PATH");
		Log.e(TAG, "mFilePath:" + filePath);
											

		imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.recommend_upload_default)
		.showImageForEmptyUri(R.drawable.recommend_upload_default)
		.showImageOnFail(R.drawable.recommend_upload_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

			// Paths starting with /storage are decoded straight from the file. Anything else goes
			// through ImageLoader with displayOptions and blocks until the image is loaded.
			if(filePath.startsWith("/storage")){
				bitmap =BitmapFactory.decodeFile(filePath);
			}else{
				bitmap = imageLoader.loadImageSync(filePath, displayOptions);
			}
		
		// The window format matches the RGB_565 bitmap config requested from ImageLoader.
		getWindow().setFormat(PixelFormat.RGB_565);		
		
		// The helper acquires a wake lock and releases it at once. Its flags wake the screen when
		// the activity opens.
		WakeLockHelper.acquireScreenWakeLock(this);
		
		setContentView(R.layout.vr_image_view);
		
		leftPart = (RelativeLayout) findViewById(R.id.left_part);
		rightPart = (RelativeLayout) findViewById(R.id.right_part);
		
		leftImage = (GestureImageView)leftPart.findViewById(R.id.left_image);
		leftImage.setImageBitmap(BitmapUtil.getLeftHalf(bitmap));

		// Both parts use the same child id, so each eye's image view is looked up inside its own
		// part.
		rightImage = (GestureImageView)rightPart.findViewById(R.id.left_image);
		rightImage.setImageBitmap(BitmapUtil.getRightHalf(bitmap));
		
		leftArrowLayout = (ArrowRoundProgressLayout)leftPart.findViewById(R.id.arrow_round_layout_up);
		rightArrowLayout = (ArrowRoundProgressLayout)rightPart.findViewById(R.id.arrow_round_layout_up);
		
		// A single scroller is created here and reused for every pan of both eyes.
		imageScroller = new com.polites.android.n();
		imageScroller.a(POLL_INTERVAL);
		imageScroller.a(new ImageViewPanListener(this));
		
		// The activity is its own TrackerCallback, so onUpdate receives this tracker's readings.
		headTracker = new HeadTracker(this, this);

	}

	@Override
	public void onResume() {
		super.onResume();
		headTracker.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		headTracker.stop();
	}
	
	/**
	 * Only BACK and BUTTON_B act, by finishing the activity; every other key is just logged.
	 * Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			Log.e(TAG, "onKeyUp left key!");
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			Log.e("MojingActivity", "KEYCODE_HOME " + keyCode);
			break;
		// 这两个按键都当做返回键处理
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			Log.e("MojingActivity", "KEYCODE_BACK " + keyCode);
			finish();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.e("MojingActivity", "KEYCODE_DPAD_RIGHT " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.e("MojingActivity", "KEYCODE_DPAD_LEFT " + keyCode);
			break;
		// OK键
		case KeyEvent.KEYCODE_DPAD_CENTER:
			Log.e("MojingActivity", "KEYCODE_DPAD_CENTER " + keyCode);
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.e("MojingActivity", "KEYCODE_DPAD_DOWN " + keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.e("MojingActivity", "KEYCODE_DPAD_UP " + keyCode);
			break;
		case KeyEvent.KEYCODE_MENU:
			Log.e("MojingActivity", "KEYCODE_MENU " + keyCode);
			break;
		default:
			Log.e("MojingActivity", "KEY VALUE " + keyCode);
			break;
		}
		
		Log.d(TAG, "onKeyUp" + keyCode);

		return false;

	}
	
	/**
	 * Logs long presses and returns false, so they are not consumed.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			Log.e(TAG, "long press left key!");
		}
		Log.d(TAG, "onKeyLongPress" + keyCode);
		return false;
	}

    /**
     * Only imuQuaternion[0] is used. Each call shifts the image by that value times 50, so the
     * panning speed depends on how often the tracker calls back.
     */
    @Override
    public void onUpdate(float[] imuQuaternion, float[] mojingQuaternion,
            boolean readyForCalibration) {

        scrollLeftImage(imuQuaternion[0] * TURN_SCALE);
    }

	/**
	 * Clamps the new X between displayWidth − scaledWidth/2 and scaledWidth/2. For example, a
	 * scaled width of 2000 and a display of 800 give −200 to 1000, so an X of 1100 becomes 1000.
	 */
	private void scrollLeftImage(float scrollX) {
		float imageX = leftImage.getImageX() + scrollX;
		
		int maxX = leftImage.getScaledWidth();

		int minX = -maxX / 2 + leftImage.getDisplayWidth();
		maxX = maxX / 2;
		
		

		if (imageX < minX) {
			imageX = minX;
		} else if (imageX > maxX) {
			imageX = maxX;
		}
		
		// The clamped X and the unchanged current Y are passed to imageScroller, which is then
		// handed to leftImage.
		imageScroller.a();
		imageScroller.a(imageX);
		imageScroller.b(leftImage.getImageY());

		
		leftImage.a(imageScroller);

		// The right eye gets the raw shift, not the clamped one, and clamps against its own
		// bounds.
		scrollRightImage(scrollX);
	}
	
	/**
	 * Uses the same clamp as the left eye but with the right view's own width and position. It is
	 * the end of the chain and calls nothing further.
	 */
	private void scrollRightImage(float scrollX) {
		float imageX = rightImage.getImageX() + scrollX;
		
		int maxX = rightImage.getScaledWidth();

		int minX = -maxX / 2 + rightImage.getDisplayWidth();
		maxX = maxX / 2;
		
		

		if (imageX < minX) {
			imageX = minX;
		} else if (imageX > maxX) {
			imageX = maxX;
		}
		
		imageScroller.a();
		imageScroller.a(imageX);
		imageScroller.b(rightImage.getImageY());

		

		rightImage.a(imageScroller);
	}

	/**
	 * Reflects over MojingKeyCode's public fields. Names starting with KEYCODE go into keyNames
	 * and names starting with AXIS go into axisNames, each keyed by the field's int value.
	 */
	private void collectKeyNames() {
		try {
			Field[] fields = MojingKeyCode.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				String name = fields[i].getName();

				if (name.startsWith("KEYCODE"))
					keyNames.put(fields[i].getInt(null), name);
				else if (name.startsWith("AXIS"))
					axisNames.put(fields[i].getInt(null), name);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	private void logMessage(String message) {
		Log.e(TAG, message);
	}

}
