/*
 * Runs the home screen: it wires settings, login, camera, album and VR album buttons to one click
 * listener, shows the Bluetooth state and loads the user's avatar from stored profile JSON.
 * onCreate queues an album request through Volley, runs an update check and seeds default
 * preferences. Each onResume registers a Bluetooth receiver that onPause removes, reloads the
 * avatar and resets several shared singletons. updateAlbumNewIcon compares album dates with the
 * last view dates stored in preferences to show or hide a new-content marker.
 */
package com.valrador.camera3d;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gartalia.libsdk.update.Update;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.bitmap.BitmapManager;
import com.valrador.camera3d.manager.imageitem.ImageItemState;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.vralbum.LayoutDialog;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.CircleImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主界面
 * 
 */
public class VRMainActivity extends BaseActivity{
	
	private static final String ALBUMS_URL = "http://api.example/v1/albums";
	
	private CircleImageView loginIcon;

	private PressedImageView settingButton, cameraButton, albumButton,
			vrAlbumButton;

	/**
	 * Starts true and turns false only when enable() fails in checkBluetooth.
	 */
	boolean bluetoothEnabled = true;
	boolean connected;

	ImageView bluetoothStateIcon;

	BluetoothAdapter bluetoothAdapter;

	/**
	 * 用户信息
	 */
	String userInfo;
	private JSONObject userInfoJson;
	private String headPosterUrl;
	private String bluetoothDeviceName, bluetoothDeviceAddress;

	LayoutDialog layoutDialog;

	private RequestQueue requestQueue;

	int viewWidth, viewHeight;

	int firstCount, secondCount;
	/**
	 * Latest album dates; updateAlbumNewIcon does nothing while either one is null.
	 */
	String originalDate;
	String enjoyDate;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Seeded as the last view date so that a later album date compares greater and the new marker
	 * shows.
	 */
	private String defaultDate = "1880-01-01 00:00:00";
	/**
	 * Set in onCreate; while it stays true, onResume leaves the new-album marker alone.
	 */
	boolean awaitingCounts = false;

	private TextView albumNewView;

	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vr_activity_main);
		// The queue must exist before requestAlbums adds to it.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		requestAlbums();
		Update update = new Update(this);
		update.checkUpdate(38, false);
		// 设置一些默认值
		if ((PrefsUtil.getInt4(this, "slide_show_duration")) == -1) {
			PrefsUtil.putInt(this, "slide_show_duration", 1);
		}
		if (PrefsUtil.getString4(this, "original_album_view_date") == null) {
			PrefsUtil.putString(this, "original_album_view_date", defaultDate);
		}
		if (PrefsUtil.getString4(this, "enjoy_album_view_date") == null) {
			PrefsUtil.putString(this, "enjoy_album_view_date", defaultDate);
		}
		awaitingCounts = true;
		initViews();
	}

	private void initViews() {
		settingButton = (PressedImageView) findViewById(R.id.setting);
		loginIcon = (CircleImageView) findViewById(R.id.loginIcon);
		cameraButton = (PressedImageView) findViewById(R.id.camera_img);
		albumButton = (PressedImageView) findViewById(R.id.album);
		vrAlbumButton = (PressedImageView) findViewById(R.id.vrAlbum);
		bluetoothStateIcon = (ImageView) findViewById(R.id.btState);

		bluetoothStateIcon.setImageResource(R.drawable.bluetooth_unenable);

		settingButton.setOnClickListener(clickListener);
		loginIcon.setOnClickListener(clickListener);
		cameraButton.setOnClickListener(clickListener);
		albumButton.setOnClickListener(clickListener);
		vrAlbumButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new VRMainClickListener(this);

	protected void onStart() {
		super.onStart();
		checkBluetooth();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay in step.
		unregisterReceiver(bluetoothReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			Log.e("BaseActivity", "关闭蓝牙");
		}
	}

	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		registerReceiver(bluetoothReceiver, mFilter);

		// headicon
		userInfo = PrefsUtil.getString4(getApplicationContext(), "userInfo");
		if (userInfo != null) {
			try {
				userInfoJson = new JSONObject(userInfo);
				headPosterUrl = userInfoJson.getString("headposter");
				// getString turns JSON null into the text null, which becomes empty so the loader
				// shows the default avatar. A missing headposter key throws and skips the avatar
				// load.
				if (headPosterUrl.equals("null")) {
					headPosterUrl = "";
				} else {
					headPosterUrl = userInfoJson.getString("headposter");
				}
				loadAvatar(headPosterUrl, loginIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			loadAvatar(null, loginIcon);
		}
		// Every resume clears shared state: the bitmap manager, the app busy flag, the cloud
		// client, the image memory cache and the stored image items.
		BitmapManager.getInstance().reset();
		Cam3dApp.getInstance().setBusy(false);
		CloudClientManager.release();
		ImageLoader.getInstance().clearMemoryCache();
		if (ImageItemState.getInstance().getItems() != null) {
			ImageItemState.getInstance().getItems().clear();
		}

		if (!awaitingCounts) {
			updateAlbumNewIcon();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState = new Bundle();
		super.onSaveInstanceState(outState);
	}

	/**
	 * 头像
	 */
	private void loadAvatar(String album, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// A null or empty address and any load failure both show login_consumer; RGB_565 uses two
		// bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.login_consumer)
				.showImageOnFail(R.drawable.login_consumer).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.displayImage(album, imageView, options);
	}

	private BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);

	/**
	 * 检查蓝牙状态
	 */
	private void checkBluetooth() {
		// 获得蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Log.e("BaseActivity", "当前设备不支持蓝牙");
			return;
		}

		// 开启蓝牙
		if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
			// enable() only requests the change; when it succeeds, this method leaves the icon as
			// it was.
			boolean result = bluetoothAdapter.enable();
			if (result == false) {
				bluetoothEnabled = false;
				bluetoothStateIcon
						.setImageResource(R.drawable.bluetooth_unenable);
			}
			Log.e("BaseActivity", "自己打开蓝牙");
		} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
			bluetoothStateIcon.setImageResource(R.drawable.bluetooth_enable);
			bluetoothEnabled = true;
		}
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();
		// Paired devices are only logged here.
		for (BluetoothDevice device : pairedDevices) {
			Log.e("BaseActivity", " Name : -- " + device.getName()
					+ " Address : " + device.getAddress() + "getBondState - "
					+ device.getBondState());
		}
	}

	private void requestAlbums() {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				ALBUMS_URL, (JSONObject) null, new VRMainCountsListener(this),
				new VRMainErrorListener(this));

		requestQueue.add(request);
	}

	/**
	 * Reads a UTC stamp by dropping T and Z, then writes it in GMT+8, so an input hour of 10 comes
	 * out as 18. An empty input formats the epoch instant in GMT+8, and an unparsable one returns
	 * the current time in the device zone.
	 */
	public String formatTime(String time) {
		SimpleDateFormat utcFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat cstFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String result = "";
		long unixTime = 0L;
		if (!TextUtils.isEmpty(time)) {
			time = time.replaceAll("T", " ").replaceAll("Z", "");
			try {
				// getTimeZone falls back to GMT for an ID it does not recognise, so the input is
				// read as GMT either way.
				utcFormatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				unixTime = utcFormatter.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				long currentTime = System.currentTimeMillis();
				cstFormatter.setTimeZone(TimeZone.getDefault());
				return cstFormatter.format(currentTime);
			}
		}
		cstFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		result = cstFormatter.format(unixTime);
		return result;
	}

	final void updateAlbumNewIcon() {
		if (originalDate == null || enjoyDate == null) {
			return;
		}
		String originalViewDate = PrefsUtil.getString4(this, "original_album_view_date");
		String enjoyViewDate = PrefsUtil.getString4(this, "enjoy_album_view_date");
		
		DebugLog.logDebug("BaseActivity", " originalDate " + originalViewDate + " mOriginalDate "
				+ originalDate);
		DebugLog.logDebug("BaseActivity", " enjoyDate " + enjoyViewDate + " mEnjoyDate "
				+ enjoyDate);

		// The stamps are fixed-width yyyy-MM-dd HH:mm:ss text, so string order matches time order;
		// the marker hides only when both stored view dates are at or after the album dates.
		if (originalViewDate.compareTo(originalDate) >= 0
				&& enjoyViewDate.compareTo(enjoyDate) >= 0) {
			findViewById(R.id.album_new).setVisibility(View.INVISIBLE);
			DebugLog.logDebug("BaseActivity", "hide album new icon");
		} else {
			findViewById(R.id.album_new).setVisibility(View.VISIBLE);
			DebugLog.logDebug("BaseActivity", "show album new icon");
		}

	}

	
}
