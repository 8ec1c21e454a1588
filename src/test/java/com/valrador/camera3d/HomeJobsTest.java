package com.valrador.camera3d;

import static com.valrador.camera3d.HomesKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.settings.AboutActivity;
import com.valrador.camera3d.settings.SetingActivity;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.vralbum.VRCloudAlbumActivity;
import com.valrador.camera3d.vralbum.VRGuideOperateActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		resetStatics();
	}

	/** Job 1: splash for 2 s (no ad: the ad server is absent), then the VR guide once, the VR home afterwards. */
	@Test
	public void launchShowsSplashThenGuideOnFirstRunAndVRHomeAfterwards() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(welcome.isFinishing());
		started(welcome, VRGuideActivity.class);

		PrefsHelper.putBoolean(welcome, WelcomeActivity.PREF_SHOW_GUIDE_KEY, false);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		started(again, VRMainActivity.class);

		WelcomeActivity third = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		third.onBackPressed();
		assertTrue("Back hands the splash to AppLauncher, which closes it", third.isFinishing());
	}

	/** Job 2: three pages swiped in order; past the last the guide is marked seen and the VR home opens. */
	@Test
	public void vrGuidePagesThenVRHome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		VRGuideActivity guide = next(welcome, VRGuideActivity.class);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		assertFalse(dots.getChildAt(0).isEnabled());
		swipeLeft(guide);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		swipeLeft(guide);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertNull(shadowOf(guide).getNextStartedActivity());
		swipeLeft(guide);
		assertTrue(guide.isFinishing());
		assertFalse(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));
		started(guide, VRMainActivity.class);
	}

	/** Job 2: closeGuide ends it at once; opened from About it just closes, the flag untouched. */
	@Test
	public void closeGuideFromStartAndFromAbout() {
		VRGuideActivity guide = Robolectric.buildActivity(VRGuideActivity.class).setup().get();
		click(guide, R.id.closeGuide);
		started(guide, VRMainActivity.class);
		assertFalse(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));

		PrefsHelper.putBoolean(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true);
		SetingActivity seting = Robolectric.buildActivity(SetingActivity.class).setup().get();
		click(seting, R.id.aboutLayout);
		AboutActivity about = next(seting, AboutActivity.class);
		click(about, R.id.welcomeLayout);
		VRGuideActivity again = next(about, VRGuideActivity.class);
		click(again, R.id.closeGuide);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));
		again.onBackPressed();
	}

	/** Job 3: album counts and the "new" badge from the albums server, shown again on return. */
	@Test
	public void vrHomeCountsAndNewBadgeFromAlbumsServer() {
		ActivityController<VRMainActivity> controller = Robolectric.buildActivity(VRMainActivity.class).setup();
		VRMainActivity home = controller.get();
		assertEquals(1, PrefsUtil.getInt(home, "slide_show_duration"));
		await("album counts", () -> home.firstCount != 0);
		assertEquals("original album (data[1]) count", 2, home.firstCount);
		assertEquals("enjoy album (data[0]) count", 3, home.secondCount);
		// newest uploads 2024-05-03T07:20Z and 2024-04-16T21:15Z, shown in GMT+8
		assertEquals("2024-05-03 15:20:00", home.originalDate);
		assertEquals("2024-04-17 05:15:00", home.enjoyDate);
		View badge = home.findViewById(R.id.album_new);
		assertEquals("never viewed: new", View.VISIBLE, badge.getVisibility());

		// the user views both albums (the VR album stores when) and comes back
		PrefsUtil.putString(home, "original_album_view_date", "2024-05-03 15:20:00");
		PrefsUtil.putString(home, "enjoy_album_view_date", "2024-04-17 05:15:00");
		controller.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());

		PrefsUtil.putString(home, "original_album_view_date", "2024-05-03 15:19:59");
		controller.pause().resume();
		assertEquals("one album updated since", View.VISIBLE, badge.getVisibility());
	}

	/** Job 3: settings, login or user info by stored user, camera and the cloud album. */
	@Test
	public void vrHomeButtonsOpenTheirScreens() {
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		click(home, R.id.setting);
		started(home, SetingActivity.class);
		click(home, R.id.loginIcon);
		started(home, LoginActivity.class);
		PrefsUtil.putString(home, "userInfo", "{\"userid\":7,\"nickname\":\"Lin\",\"headposter\":null}");
		click(home, R.id.loginIcon);
		started(home, UserInfoActivity.class);
		click(home, R.id.camera_img);
		started(home, CameraActivity.class);
		click(home, R.id.album);
		started(home, VRCloudAlbumActivity.class);
	}

	/** Job 3: Bluetooth icon and connected flag from BluetoothReceiver; the VR album dialog and DPAD_CENTER. */
	@Test
	public void vrHomeBluetoothStateAndVRAlbumDialog() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		ImageView icon = (ImageView) home.findViewById(R.id.btState);
		assertTrue("the home switches Bluetooth on", adapter.isEnabled());
		assertEquals(R.drawable.bluetooth_unenable, imageRes(icon));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_enable, imageRes(icon));

		click(home, R.id.vrAlbum);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.vr_need_connect_bt_controller)));
		dialog.dismiss();

		broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
		assertTrue(home.connected);
		click(home, R.id.vrAlbum);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.vr_guide_port_hint)));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(dialog.isShowing());
		next(home, VRGuideOperateActivity.class);

		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_unenable, imageRes(icon));
		broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
		assertFalse(home.connected);
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A leftward drag across the screen, delivered through the window as a finger would. */
	static void swipeLeft(android.app.Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 500, 0));
	}
}
