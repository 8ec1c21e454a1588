/*
 * Robolectric tests that drive the VR picture screens (selection, viewer and guide) with
 * controller keys, injected sensor events and set head angles, and check what the screens show,
 * delete, save and start. Most tests first write fresh .jps pictures into the 3D album folder with
 * album(), then open the selection from the album item screen with select(). select() keeps that
 * item screen and its for-result intent in fields, so backToItems can hand the selection's result
 * back. Pictures are told apart by sampling pixels: each has a COLORS entry on its left half and
 * white on its right. Loading runs off the main thread and posts back to it, so checks wait with
 * await and advance the looper clock with run.
 */
package com.valrador.camera3d.vrmode;

import static com.valrador.camera3d.vralbum.VrKit.await;
import static com.valrador.camera3d.vralbum.VrKit.confirmMenu;
import static com.valrador.camera3d.vralbum.VrKit.jps;
import static com.valrador.camera3d.vralbum.VrKit.next;
import static com.valrador.camera3d.vralbum.VrKit.openAlbum;
import static com.valrador.camera3d.vralbum.VrKit.press;
import static com.valrador.camera3d.vralbum.VrKit.run;
import static com.valrador.camera3d.vralbum.VrKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyveto.mojing.MojingSDK;
import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.vralbum.VRCloudAlbumActivity;
import com.valrador.camera3d.vralbum.VRAlbumItemActivity;
import com.valrador.camera3d.vralbum.VRMenuActivity;
import com.valrador.camera3d.vralbum.VrKit;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import stubs.server.StubServer;

/**
 * Native graphics give decoded bitmaps real pixels; pixel and near read colours from them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrModeJobsTest {
	/**
	 * Left-half colour by picture index, so album can create at most three pictures before COLORS
	 * runs out.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Shadowed by the tests to register sensors and push sensor events to the screens' listeners.
	 */
	private SensorManager sensors;
	/**
	 * Album pictures in display order, index 0 being the newest.
	 */
	private File[] files;
	/**
	 * Album item screen that select opened; backToItems hands the selection's result to it.
	 */
	private VRAlbumItemActivity items;
	/**
	 * Intent the item screen started for result; backToItems needs it to route the result.
	 */
	private ShadowActivity.IntentForResult opened;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		// Head angles start at zero, and the head-turn test sets its turns relative to that.
		MojingSDK.setLastHeadEulerAngles(0, 0, 0);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registering the three sensor types lets getDefaultSensor return them when tests build
		// events.
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD }) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
	}

	@After
	public void tearDown() {
		// the gallery grid's selection is static: leave none for other tests
		BitmapUtil.fileTypes.clear();
		BitmapUtil.count = 0;
	}

	/** count local pictures (newest first: picture i has colour COLORS[i] on its left half). */
	private void album(int count) throws Exception {
		// Old files go first so the counters only count this test's pictures.
		VrKit.clearAlbum();
		files = new File[count];
		for (int i = 0; i < count; i++) {
			// Modification times fall with the index: for count 3, p0 gets 3000000, p1 2000000 and
			// p2 1000000, so p0 is newest and lines up with files[0].
			files[i] = jps("p" + i, COLORS[i], Color.WHITE, 1000000L * (count - i));
		}
	}

	/** Opens the selection from the album item screen on its index-th picture. */
	private VrImageSelectionActivity select(int albumRightPresses, int index) throws Exception {
		items = openAlbum(albumRightPresses);
		// Right presses only take effect on a loaded list, so this waits for the counter to read
		// "1 / n" first.
		await(() -> text(items, R.id.numLeft).startsWith("1 / "));
		for (int i = 0; i < index; i++) {
			press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		press(items, KeyEvent.KEYCODE_DPAD_CENTER);
		// The selection is started for result; its intent is kept for backToItems.
		opened = shadowOf(items).getNextStartedActivityForResult();
		assertEquals(VrImageSelectionActivity.class.getName(), opened.intent.getComponent().getClassName());
		return Robolectric.buildActivity(VrImageSelectionActivity.class, opened.intent).setup().get();
	}

	/**
	 * Samples the middle row at fraction fx of the width, returning 0 when no bitmap is shown; 0
	 * is not near white or any COLORS entry.
	 */
	private static int pixel(ImageView view, float fx) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel((int) (b.getWidth() * fx), b.getHeight() / 2);
	}

	/**
	 * Each channel may be off by up to 39 to absorb JPEG compression error.
	 */
	private static boolean near(int c, int expected) {
		return Math.abs(Color.red(c) - Color.red(expected)) < 40 && Math.abs(Color.green(c) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(c) - Color.blue(expected)) < 40;
	}

	private static boolean shows(VrImageSelectionActivity s, int left) {
		// 0.25 falls inside the left half and 0.75 inside the right half, which is always white
		// here.
		return near(pixel(s.imageView, 0.25f), left) && near(pixel(s.imageView, 0.75f), Color.WHITE);
	}

	/** The selection closed with its result, handed back to the album item screen. */
	private void backToItems(VrImageSelectionActivity s) {
		assertTrue(s.isFinishing());
		// The selection closes with result code 2, and the item screen receives that same code.
		assertEquals(2, shadowOf(s).getResultCode());
		shadowOf(items).receiveResult(opened.intent, 2, shadowOf(s).getResultIntent());
	}

	@Test
	public void selectionShowsThePickedPictureWithItsCounterAndEnterOpensTheViewer() throws Exception {
		// select(0, 1) opens the local album on its second picture, the green one.
		album(3);
		final VrImageSelectionActivity s = select(0, 1);
		await(() -> shows(s, Color.GREEN));
		assertEquals("2 / 3", text(s, R.id.numLeft));
		assertEquals("2 / 3", text(s, R.id.numRight));
		press(s, KeyEvent.KEYCODE_ENTER);
		assertEquals("file://" + files[1].getAbsolutePath(), next(s, VrImageViewActivity.class).getStringExtra("PIC_PATH"));
		press(s, KeyEvent.KEYCODE_BUTTON_A);
		next(s, VrImageViewActivity.class);
	}

	@Test
	public void menuDeleteRemovesTheFileAndShowsTheNextPicture() throws Exception {
		album(3);
		final VrImageSelectionActivity s = select(0, 1);
		press(s, KeyEvent.KEYCODE_MENU);
		confirmMenu(s, s.getString(R.string.vr_menu_del));
		assertFalse(files[1].exists());
		assertTrue(files[0].exists() && files[2].exists());
		assertEquals("2 / 2", text(s, R.id.numLeft));
		assertEquals(s.getString(R.string.del_pic_hint), text(s, R.id.text_toast));
		await(() -> shows(s, Color.BLUE));
		// The deleted file's URI is sent to the media scanner.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(files[1]), scan.getData());
		press(s, KeyEvent.KEYCODE_BACK);
		// After the result the item screen's counter also reads "2 / 2".
		backToItems(s);
		assertEquals("2 / 2", text(items, R.id.numLeft));
	}

	@Test
	public void cancelInTheMenuKeepsThePicture() throws Exception {
		album(2);
		VrImageSelectionActivity s = select(0, 0);
		press(s, KeyEvent.KEYCODE_MENU);
		ShadowActivity.IntentForResult menuIntent = shadowOf(s).getNextStartedActivityForResult();
		VRMenuActivity menu = Robolectric.buildActivity(VRMenuActivity.class, menuIntent.intent).setup().get();
		// Down moves to the menu's second entry, so the centre key cancels instead of deleting.
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(menu.isFinishing());
		shadowOf(s).receiveResult(menuIntent.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertTrue(files[0].exists());
		assertEquals("1 / 2", text(s, R.id.numLeft));
	}

	@Test
	public void deletingTheLastPicturesStepsBackThenClosesOnAnEmptyAlbum() throws Exception {
		album(2);
		VrImageSelectionActivity s = select(0, 1);
		press(s, KeyEvent.KEYCODE_BUTTON_Y);
		confirmMenu(s, s.getString(R.string.vr_menu_del));
		assertFalse(files[1].exists());
		// Deleting the last picture of two steps back to the first, leaving "1 / 1".
		assertEquals("1 / 1", text(s, R.id.numRight));
		press(s, KeyEvent.KEYCODE_MENU);
		confirmMenu(s, s.getString(R.string.vr_menu_del));
		// Deleting the only remaining picture closes the selection, and its result carries index 0
		// and isDel true.
		assertFalse(files[0].exists());
		backToItems(s);
		Intent result = shadowOf(s).getResultIntent();
		assertEquals(0, result.getIntExtra("currentIndex", -1));
		assertTrue(result.getBooleanExtra("isDel", false));
		// The item screen then shows its no-image text where the counter was.
		assertEquals(items.getString(R.string.vr_no_image_source), text(items, R.id.numLeft));
	}

	@Test
	public void remotePictureShowsItsUploaderAndMenuSavesItAsPng() throws Exception {
		// select(1, 0) opens the album tile right of the local one; no local pictures are written
		// here.
		final VrImageSelectionActivity s = select(1, 0);
		assertEquals("1 / 2", text(s, R.id.numLeft));
		assertEquals("作者：Lin", text(s, R.id.sendor_name_right));
		press(s, KeyEvent.KEYCODE_MENU);
		confirmMenu(s, s.getString(R.string.vr_menu_save));
		File saved = new File(FileUtils.getThumbnailPath("topic_leaves"));
		assertTrue(saved.getPath(), saved.isFile());
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(saved)) {
			in.read(head);
		}
		// A PNG file begins with a byte followed by the letters P, N, G, so bytes 1 to 3 are
		// checked.
		assertEquals("PNG", new String(head, 1, 3, "ISO-8859-1"));
		assertEquals(s.getString(R.string.save_pic_hint), text(s, R.id.text_toast));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The latest broadcast carries the folder holding the saved file.
		assertEquals(Uri.fromFile(saved.getParentFile()), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void guideOverlayHidesAfterFiveSecondsAndStaysHidden() throws Exception {
		album(1);
		final VrImageSelectionActivity s = select(0, 0);
		assertEquals(View.VISIBLE, s.guideLayout.getVisibility());
		long start = System.currentTimeMillis();
		// await counts real time, and 4500 ms leaves slack below the five seconds.
		await(() -> s.guideLayout.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - start >= 4500);
		// Once hidden, the overlay stays hidden when the selection is opened again.
		VrImageSelectionActivity again = select(0, 0);
		assertEquals(View.GONE, again.guideLayout.getVisibility());
	}

	@Test
	public void headTurnsGoToTheNextAndPreviousPicture() throws Exception {
		album(3);
		// Turning the guide preference off keeps the overlay out of the way before head turns.
		PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(),
				VrImageSelectionActivity.PREF_SHOW_GUIDE_KEY, false);
		final VrImageSelectionActivity s = select(0, 0);
		await(() -> shows(s, Color.RED));
		// the phone lies in the headset (gravity along x): the head's angles now are the baseline
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 9.8f, 0, 0 }).build());
		// Holding -20 degrees on the first angle for 10.5 s of looper time steps forward to index
		// 1.
		MojingSDK.setLastHeadEulerAngles((float) Math.toRadians(-20), 0, 0);
		run(10500);
		assertEquals(1, s.currentIndex);
		await(() -> shows(s, Color.GREEN));
		// The head goes level for 300 ms between the two opposite turns.
		MojingSDK.setLastHeadEulerAngles(0, 0, 0);
		run(300);
		// Holding +20 degrees steps back to index 0.
		MojingSDK.setLastHeadEulerAngles((float) Math.toRadians(20), 0, 0);
		run(10500);
		assertEquals(0, s.currentIndex);
		await(() -> shows(s, Color.RED));
	}

	@Test
	public void slideShowFromTheGalleryBottomBarStepsThroughEveryPictureAtTheStoredDurationThenCloses() throws Exception {
		album(3);
		// With the stored duration 2, each picture stays 8 s in this test.
		PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "slide_show_duration", 2);
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		home.findViewById(R.id.album).performClick();
		VRCloudAlbumActivity cloud = Robolectric.buildActivity(VRCloudAlbumActivity.class, next(home, VRCloudAlbumActivity.class)).setup().get();
		cloud.findViewById(R.id.local_album).performClick();
		ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, next(cloud, ImageItemActivity.class)).setup().get();
		grid.findViewById(R.id.tv_select).performClick();
		grid.findViewById(R.id.select_all).performClick();
		grid.findViewById(R.id.slide_show).performClick();
		final VrImageSelectionActivity s = Robolectric.buildActivity(VrImageSelectionActivity.class,
				next(grid, VrImageSelectionActivity.class)).setup().get();
		await(() -> s.leftToast.getVisibility() == View.VISIBLE);
		assertTrue(shows(s, Color.RED));
		// A start hint counts down from 3 to 2 over one second, and is hidden two seconds later.
		assertEquals(s.getString(R.string.vr_slide_begin_hint, 3), text(s, R.id.text_toast));
		run(1000);
		assertEquals(s.getString(R.string.vr_slide_begin_hint, 2), text(s, R.id.text_toast));
		run(2000);
		assertEquals(View.INVISIBLE, s.leftToast.getVisibility());
		for (int i = 1; i < 3; i++) {
			// Each step is timed from when the next bitmap is loaded, since loading runs off the
			// main thread.
			await(() -> s.currentBitmap != null);
			// At 7.9 s the counter still shows picture i, and at 8.0 s it shows i + 1.
			run(7900);
			assertEquals(i + " / 3", text(s, R.id.numLeft));
			run(100);
			assertEquals((i + 1) + " / 3", text(s, R.id.numLeft));
			assertTrue(shows(s, COLORS[i]));
		}
		// After the last picture another 8 s shows the end hint, and 3 s later the screen closes.
		run(8000);
		assertEquals(s.getString(R.string.vr_slide_end_hint, 3), text(s, R.id.text_toast));
		assertFalse(s.isFinishing());
		run(3000);
		assertTrue(s.isFinishing());
	}

	@Test
	public void viewerSplitsThePictureIntoItsHalvesPansWithTheHeadTrackerAndBackCloses() throws Exception {
		album(1);
		VrImageSelectionActivity s = select(0, 0);
		press(s, KeyEvent.KEYCODE_ENTER);
		ActivityController<VrImageViewActivity> viewer = Robolectric.buildActivity(VrImageViewActivity.class,
				next(s, VrImageViewActivity.class)).setup();
		final VrImageViewActivity v = viewer.get();
		// The viewer shows the left half, red, on the left image and the right half, white, on the
		// right.
		assertTrue(near(pixel(v.leftImage, 0.5f), Color.RED));
		assertTrue(near(pixel(v.rightImage, 0.5f), Color.WHITE));
		final float startX = v.leftImage.getImageX();
		Sensor gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Two gyroscope events, 20 ms apart by timestamp, turning at 0.2 rad/s about x.
		for (long t = 1; t <= 2; t++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
					.setTimestamp(t * 20000000L).setValues(new float[] { 0.2f, 0, 0 }).build());
		}
		// the tracker's filter timer (a real thread) posts each update; the pan runs as an animation
		await(() -> {
			// Each wait round advances the looper 100 ms so the posted pan animations progress.
			run(100);
			return v.leftImage.getImageX() > startX && v.rightImage.getImageX() > startX;
		});
		press(v, KeyEvent.KEYCODE_BACK);
		assertTrue(v.isFinishing());
		viewer.pause(); // as the closing screen is paused: the tracker stops
	}

	@Test
	public void guideInLandscapeCountsDownToTheSelectionAndItsHelpButtonOpensTheHelpPage() throws Exception {
		album(2);
		ArrayList<StereoImageItem> list = new ArrayList<StereoImageItem>();
		for (File f : files) {
			StereoImageItem item = new StereoImageItem();
			item.imagePath = "file://" + f.getAbsolutePath();
			list.add(item);
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), VrGuideActivity.class);
		start.putExtra("imagelist", list);
		start.putExtra("position", 1);
		final VrGuideActivity guide = Robolectric.buildActivity(VrGuideActivity.class, start).setup().get();
		// Looper time passes first, then the help button opens a page that loads the bundled
		// vr_help.html.
		run(200);
		guide.findViewById(R.id.vr_button_help).performClick();
		VrGuideHelpActivity help = Robolectric.buildActivity(VrGuideHelpActivity.class, next(guide, VrGuideHelpActivity.class)).setup().get();
		assertEquals("file:///android_asset/vr_help.html", shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
		help.findViewById(R.id.back_area).performClick();
		assertTrue(help.isFinishing());

		// turned to landscape (gravity along x), then held there
		for (int i = 0; i < 2; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 9.8f, 0, 0 }).build());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The countdown starts at "3" once landscape is held.
		assertEquals("3", text(guide, R.id.text_time));
		final StringBuilder seen = new StringBuilder("3");
		// Records each new leading digit of the countdown until the guide closes, so "321" shows
		// every step was seen in order.
		await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			if (guide.leftTimeView != null && seen.charAt(seen.length() - 1) != guide.leftTimeView.getText().charAt(0)) {
				seen.append(guide.leftTimeView.getText());
			}
			return guide.isFinishing();
		});
		assertEquals("321", seen.toString());
		Intent open = next(guide, VrImageSelectionActivity.class);
		// The selection opens on position 1, shown as "2 / 2".
		assertEquals(1, open.getIntExtra("IMG_INDEX", -1));
		VrImageSelectionActivity s = Robolectric.buildActivity(VrImageSelectionActivity.class, open).setup().get();
		assertEquals("2 / 2", text(s, R.id.numLeft));
	}
}
