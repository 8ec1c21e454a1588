/*
 * Walks the camera app's screens as a user would under Robolectric. It covers the splash screen
 * and both guides, the VR home with its album counts, badge, Bluetooth icon and dialogs, the 2D
 * home and its page targets, the weekly banner, and the Wi-Fi listener. Before each test, the stub
 * server is started and reset and the statics are reset, so each test begins from the same state
 * whatever ran before it. Delays are driven by idling the main looper for set spans, and
 * background fetches are awaited by polling a condition. The helpers at the end deliver broadcasts
 * and touch input through the same dispatch paths the platform uses.
 */
package com.valrador.camera3d;

import static com.valrador.camera3d.HomesKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.banner.PictureWeeklyActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.imageitem.CloudImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.apache.thrift.transport.TSocket;

import java.io.File;
import java.lang.reflect.Field;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		// The server must be up before it is reset, and both happen before any activity is built,
		// so fetches made during setup reach a server in its reset state.
		StubServer.start();
		StubServer.reset();
		resetStatics();
	}

	/** Splash for 2 s (no ad: the ad server is absent), then the VR guide once, the VR home afterwards. */
	@Test
	public void launchShowsSplashThenGuideOnFirstRunAndVRHomeAfterwards() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher(WelcomeActivity.class)).setup().get();
		// After 1900 ms nothing has started, and 100 ms more finishes the splash. This pins its
		// delay at 2000 ms within 100 ms.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(welcome.isFinishing());
		// On a first run the show-guide preference has never been written, so the guide opens.
		started(welcome, VRGuideActivity.class);

		// Once the flag is false, the same 2000 ms wait leads to the VR home instead.
		PrefsHelper.putBoolean(welcome, WelcomeActivity.PREF_SHOW_GUIDE_KEY, false);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		started(again, VRMainActivity.class);

		WelcomeActivity third = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Back pressed before the delay ends still finishes the splash.
		third.onBackPressed();
		assertTrue("Back hands the splash to AppLauncher, which closes it", third.isFinishing());
	}

	/** Three pages swiped in order; past the last the guide is marked seen and the VR home opens. */
	@Test
	public void vrGuidePagesThenVRHome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		VRGuideActivity guide = next(welcome, VRGuideActivity.class);
		// The dots row marks the current page by disabling its dot, so page 0 starts out disabled.
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		assertFalse(dots.getChildAt(0).isEnabled());
		swipeLeft(guide);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// A tap has no horizontal travel, so page 1 must stay current. Paging reacts only to a
		// drag.
		tap(guide);
		assertFalse("a tap turns no page", dots.getChildAt(1).isEnabled());
		swipeLeft(guide);
		assertFalse(dots.getChildAt(2).isEnabled());
		// On the last page nothing has been started yet. Only the swipe past it finishes the guide
		// and clears the flag.
		assertNull(shadowOf(guide).getNextStartedActivity());
		swipeLeft(guide);
		assertTrue(guide.isFinishing());
		assertFalse(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));
		started(guide, VRMainActivity.class);
	}

	/** closeGuide ends it at once; opened from About it just closes, the flag untouched. */
	@Test
	public void closeGuideFromStartAndFromAbout() {
		VRGuideActivity guide = Robolectric.buildActivity(VRGuideActivity.class).setup().get();
		// Opened on its own, closeGuide does what finishing the pages does: it clears the
		// show-guide flag and opens the VR home.
		click(guide, R.id.closeGuide);
		started(guide, VRMainActivity.class);
		assertFalse(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));

		// The flag is set back to true so the About path can be shown to leave it untouched.
		PrefsHelper.putBoolean(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true);
		SetingActivity seting = Robolectric.buildActivity(SetingActivity.class).setup().get();
		click(seting, R.id.aboutLayout);
		AboutActivity about = next(seting, AboutActivity.class);
		click(about, R.id.welcomeLayout);
		VRGuideActivity again = next(about, VRGuideActivity.class);
		click(again, R.id.closeGuide);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		// Read through the first guide's context. The preference belongs to the application, so
		// this is the value the About path left.
		assertTrue(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));

		VRGuideActivity third = Robolectric.buildActivity(VRGuideActivity.class).setup().get();
		third.onBackPressed();
		assertTrue("Back goes to AppLauncher", third.isFinishing());
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	/** Album counts and the "new" badge from the albums server, shown again on return. */
	@Test
	public void vrHomeCountsAndNewBadgeFromAlbumsServer() {
		// The controller is kept so the test can pause and resume the home. The badge checks below
		// show that a resume re-reads the stored view dates.
		ActivityController<VRMainActivity> controller = Robolectric.buildActivity(VRMainActivity.class).setup();
		VRMainActivity home = controller.get();
		assertEquals(1, PrefsUtil.getInt(home, "slide_show_duration"));
		// The counts come from the albums server off the main thread, and firstCount stays 0 until
		// they arrive.
		await("album counts", () -> home.firstCount != 0);
		assertEquals("original album (data[1]) count", 2, home.firstCount);
		assertEquals("enjoy album (data[0]) count", 3, home.secondCount);
		// newest uploads 2024-05-03T07:20Z and 2024-04-16T21:15Z, shown in GMT+8
		assertEquals("2024-05-03 15:20:00", home.originalDate);
		assertEquals("2024-04-17 05:15:00", home.enjoyDate);
		// The badge shows while either album's newest upload is later than the view date stored
		// for it. Neither album has been viewed yet.
		View badge = home.findViewById(R.id.album_new);
		assertEquals("never viewed: new", View.VISIBLE, badge.getVisibility());

		// the user opens the cloud album, views one album, comes back; then the other
		click(home, R.id.album);
		// The home is paused before the album screen is taken, as happens when another screen
		// covers it.
		controller.pause();
		VRCloudAlbumActivity albums = next(home, VRCloudAlbumActivity.class);
		TextView originals = (TextView) albums.findViewById(R.id.original_album_title);
		// Waits until the album screen has loaded its own counts before an album is clicked, so
		// the click can record a view date.
		await("album info", () -> originals.getText().toString().contains("2"));
		click(albums, R.id.original_album);
		controller.resume();
		// Only the original album has been viewed, so the enjoy album keeps the badge visible
		// after the resume.
		assertEquals("enjoy album still unseen", View.VISIBLE, badge.getVisibility());
		controller.pause();
		click(albums, R.id.enjoy_album);
		controller.resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// viewed exactly at the newest upload counts as seen, a second before does not
		PrefsUtil.putString(home, "original_album_view_date", "2024-05-03 15:20:00");
		PrefsUtil.putString(home, "enjoy_album_view_date", "2024-04-17 05:15:00");
		// A view date equal to the newest upload counts as seen, so after this resume the badge
		// stays hidden.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// One second before the newest original upload is enough to bring the badge back.
		PrefsUtil.putString(home, "original_album_view_date", "2024-05-03 15:19:59");
		controller.pause().resume();
		assertEquals("one album updated since", View.VISIBLE, badge.getVisibility());
	}

	/** Settings, login or user info by stored user, camera and the cloud album. */
	@Test
	public void vrHomeButtonsOpenTheirScreens() {
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		click(home, R.id.setting);
		started(home, SetingActivity.class);
		// The login icon opens login while no userInfo is stored. Once a user is stored, the same
		// click opens user info.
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

	/** Bluetooth icon and connected flag from BluetoothReceiver; the VR album dialog and DPAD_CENTER. */
	@Test
	public void vrHomeBluetoothStateAndVRAlbumDialog() {
		// Granted before the home is built, so its Bluetooth calls are permitted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter starts off. Building the home turns it on, yet the icon keeps the off image
		// until a state-change broadcast is handled.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		ImageView icon = (ImageView) home.findViewById(R.id.btState);
		assertTrue("the home switches Bluetooth on", adapter.isEnabled());
		assertEquals(R.drawable.bluetooth_unenable, imageRes(icon));
		// The intent carries no state extra. The icon follows the adapter's state when the
		// broadcast is handled, as the off case further down confirms.
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_enable, imageRes(icon));

		// While no controller is connected, the VR album click only shows the hint to connect a
		// Bluetooth controller.
		click(home, R.id.vrAlbum);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.vr_need_connect_bt_controller)));
		dialog.dismiss();

		// A connection broadcast with STATE_CONNECTED sets connected, and after it the same click
		// shows the port hint instead.
		broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
		assertTrue(home.connected);
		click(home, R.id.vrAlbum);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.vr_guide_port_hint)));
		// DPAD_CENTER on the hint dialog dismisses it and opens the operation guide, which is the
		// key a controller's centre button sends.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(dialog.isShowing());
		next(home, VRGuideOperateActivity.class);

		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_unenable, imageRes(icon));
		broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
		assertFalse(home.connected);

		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// A home built while the adapter is already on shows the enabled icon from the start, with
		// no broadcast.
		VRMainActivity second = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		assertEquals(R.drawable.bluetooth_enable, imageRes((ImageView) second.findViewById(R.id.btState)));
	}

	/** The 2D home's guide: four pages, the enter button after page 3's fly-in, then MainActivity. */
	@Test
	public void guideFourPagesThenEnterMainHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher(GuideActivity.class)).setup().get();
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		// Each swipe disables the dot of the page it lands on, for pages 1 to 3.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(guide);
			assertFalse(dots.getChildAt(page).isEnabled());
		}
		swipeLeft(guide);
		// A swipe from page 3 is ignored, so currentPage stays at the last index.
		assertEquals("no page past the last", 3, guide.currentPage);
		View enter = guide.findViewById(R.id.enterBtn);
		assertEquals(View.INVISIBLE, enter.getVisibility());
		// The enter button stays invisible until the fly-in on page 3 has ended. 1500 ms of looper
		// time covers it.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("shown once the images have flown in", View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(guide.isFinishing());
		assertFalse(PrefsHelper.getBooleanWithDefault(guide, WelcomeActivity.PREF_SHOW_GUIDE_KEY, true));
		next(guide, MainActivity.class);
	}

	/** The 2D home as the app reaches it: its guide, closed at once. */
	static MainActivity mainHome() {
		// The home is reached through the guide's close button, as the app reaches it, not built
		// directly. The final idle lets the home's posted work run before a test clicks anything.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		click(guide, R.id.closeGuide);
		MainActivity main = next(guide, MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Each PageTarget of MainFragment1/2 opens its screen; setting and the login icon. */
	@Test
	public void mainHomeTargetsOpenTheirScreens() {
		MainActivity main = mainHome();
		click(main, R.id.album);
		// The album and photo_beautify targets open the same album screen. Only the ActivityInfo
		// extra tells them apart, and both carry the same album type.
		Intent album = started(main, ImageAlbumActivity.class);
		assertEquals("album", album.getStringExtra("ActivityInfo"));
		assertEquals("start_2d_3d_album", album.getStringExtra("ActivityAlbumType"));
		click(main, R.id.photo_beautify);
		Intent beauty = started(main, ImageAlbumActivity.class);
		assertEquals("PhotoBeauty", beauty.getStringExtra("ActivityInfo"));
		assertEquals("start_2d_3d_album", beauty.getStringExtra("ActivityAlbumType"));
		click(main, R.id.cloud);
		started(main, CloudImageItemActivity.class);
		click(main, R.id.camera_img);
		started(main, CameraActivity.class);
		click(main, R.id.banner);
		started(main, PictureWeeklyActivity.class);
		click(main, R.id.setting);
		started(main, SetingActivity.class);
		click(main, R.id.loginIcon);
		started(main, LoginActivity.class);
		// A stored user without a nickname still routes the login icon to user info.
		PrefsUtil.putString(main, "userInfo", "{\"userid\":7,\"headposter\":null}");
		click(main, R.id.loginIcon);
		started(main, UserInfoActivity.class);
	}

	/** Pose and scene need a .jps in the 3D folder, else the hint toast. */
	@Test
	public void poseAndSceneNeedAStereoPicture() throws Exception {
		MainActivity main = mainHome();
		// Empties the default 3D folder so pose and scene find no stereo picture. Each click is
		// refused with the hint toast and starts nothing.
		File dir = new File(FileUtils.DEFAULT_DIR);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		click(main, R.id.pose);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(string(R.string.photo_hint), toast());
		// The toasts are reset between the two checks, so the second check cannot pass on the
		// toast that pose left.
		ShadowToast.reset();
		click(main, R.id.scene);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(string(R.string.photo_hint), toast());

		// One empty file ending in .jps is enough to unlock both targets. Each then opens the item
		// screen in 3D mode with its own ActivityInfo.
		assertTrue(new File(dir, "IMG_1.jps").createNewFile());
		click(main, R.id.pose);
		Intent pose = started(main, ImageItemActivity.class);
		assertEquals("movie_maker", pose.getStringExtra("ActivityInfo"));
		assertTrue(pose.getBooleanExtra("start_in_3d_album", false));
		click(main, R.id.scene);
		Intent scene = started(main, ImageItemActivity.class);
		assertEquals("vr_activity", scene.getStringExtra("ActivityInfo"));
		assertTrue(scene.getBooleanExtra("start_in_3d_album", false));
	}

	/**
	 * No network: the weekly picture list is not opened; the no-network toast shows and the
	 * banner page opens with the links MainFragment2 fetched from the gallery server.
	 */
	@Test
	public void weeklyPicturesOfflineOpenTheFetchedBanner() {
		MainActivity main = mainHome();
		// A pager adapter tags its fragments as "android:switcher:" plus the pager id, a colon and
		// the position, so position 1 here is MainFragment2.
		MainFragment2 second = (MainFragment2) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		// The links are fetched in the background. The test waits for them before the network is
		// taken away.
		await("weekly picture info", () -> second.getLinkOut() != null);
		assertTrue(second.getLinkOut(), second.getLinkOut().endsWith("/v1/topics/1/page"));
		assertNotNull(second.getBigImageUrl());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the home learns that it is offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		click(main, R.id.banner);
		assertEquals(string(R.string.connect_network_fail), toast());
		// Even offline, the banner screen opens, and it carries both fetched links as extras.
		Intent intent = started(main, BannerActivity.class);
		assertEquals(second.getLinkOut(), intent.getStringExtra("linkout"));
		assertEquals(second.getBigImageUrl(), intent.getStringExtra("bigImgUrl"));
		// Built from the captured intent, the banner loads linkout into its web view, and its back
		// area finishes it.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		WebView web = (WebView) banner.findViewById(R.id.content);
		assertEquals(second.getLinkOut(), shadowOf(web).getLastLoadedUrl());
		click(banner, R.id.back_area);
		assertTrue(banner.isFinishing());
	}

	/** BannerActivity with no links of its own fetches them from the gallery server. */
	@Test
	public void bannerWithoutLinksFetchesTheWeeklyPicture() {
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		WebView web = (WebView) banner.findViewById(R.id.content);
		// Built with no extras, the banner fetches its links from the gallery server itself. The
		// wait ends when the web view has loaded an http URL.
		await("weekly picture", () -> shadowOf(web).getLastLoadedUrl().startsWith("http"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v1/topics/1/page"));
	}

	/** While the 2D home is up, Wi-Fi going away clears the busy flag and closes the cloud link. */
	@Test
	public void wifiLossResetsBusyAndClosesCloudTransport() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Cam3dApp app = Cam3dApp.getInstance();
		app.setBusy(true);
		// The open socket is placed where the cloud manager keeps its transport, so the test can
		// see it closed.
		TSocket link = cloudLink();
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertFalse(app.isBusy());
		assertFalse(link.isOpen());

		app.setBusy(true);
		// A disconnected Wi-Fi NetworkInfo in a network-state broadcast clears busy just as Wi-Fi
		// being disabled does.
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
		assertFalse(app.isBusy());

		// Once the home is paused it no longer hears these broadcasts, so busy stays set.
		controller.pause();
		app.setBusy(true);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertTrue("not listening while paused", app.isBusy());
		// Busy is cleared again so the app object is left idle when the test ends.
		app.setBusy(false);
	}

	/** An open connection to the cloud stand-in, held where CloudClientManager keeps its transport. */
	static TSocket cloudLink() throws Exception {
		TSocket socket = new TSocket("cloud.example", 9100);
		// The socket is opened before it is stored, so the later isOpen check can only turn false
		// by being closed.
		socket.open();
		Field f = CloudClientManager.class.getDeclaredField("transport");
		f.setAccessible(true);
		// Passing null as the target works because the field is static.
		f.set(null, socket);
		return socket;
	}

	static void broadcast(Intent intent) {
		// sendBroadcast only queues delivery. Idling the main looper runs the registered receivers
		// before the caller checks what they did.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A leftward drag across the screen, delivered through the window as a finger would. */
	static void tap(android.app.Activity a) {
		// Down and up at the same point, 20 ms apart: a touch that moves nowhere.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 500, 0));
	}

	static void swipeLeft(android.app.Activity a) {
		// Down at x 800, then moves to 600 and 300 over 60 ms, then up at 300. That is a 500-pixel
		// leftward drag at a fixed y, fed through dispatchTouchEvent so the views below receive it
		// as they would a finger.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 500, 0));
	}
}
