/*
 * Drives two start paths of the app under Robolectric with native graphics. One goes from the
 * launcher entry through the welcome and VR guide screens to VRMainActivity; the other goes from
 * GuideActivity's close button to MainActivity. Before each test, StubServer starts and
 * MediaStoreStandIn registers. Each screen reached goes through show, which renders the decor view
 * to a numbered PNG and prints its visible texts. HomesKit.next both checks which activity was
 * started and builds it.
 */
package com.valrador.camera3d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.valrador.uo.vn.vrcamera.R;

import standin.host.MediaStoreStandIn;
import stubs.server.StubServer;

/**
 * The app's start under Robolectric, with the stand-ins running: the launcher's path to the VR home
 * and the 2D home's path. Each screen reached is saved as target/screens/NN-Name.png and its texts
 * are printed. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/**
	 * Numbers the captures; JUnit builds a new instance for each test, so each test's files start
	 * again at 01.
	 */
	private int shot;

	@Before
	public void startStandIns() {
		StubServer.start();
		MediaStoreStandIn.register();
	}

	@Test
	public void launcherReachesVrHome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show(welcome);
		// Runs main-looper work posted up to 2.5 s ahead; by then the welcome screen must have
		// started VRGuideActivity, or next fails.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Activity guide = HomesKit.next(welcome, VRGuideActivity.class);
		// Captures each of three guide pages before swiping past it; after the third swipe the
		// guide must have started VRMainActivity.
		for (int page = 0; page < 3; page++) {
			show(guide);
			swipeLeft(guide);
		}
		Activity home = HomesKit.next(guide, VRMainActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		show(home);
	}

	@Test
	public void guideReachesTwoDimensionalHome() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		show(guide);
		guide.findViewById(R.id.closeGuide).performClick();
		Activity home = HomesKit.next(guide, MainActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		show(home);
	}

	private static void swipeLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// One leftward swipe at y = 400: down at x = 600, moves to 400 and then 100, and up at 100
		// after 120 ms, a 500-pixel travel. The 500 ms idle lets the page change settle before the
		// next capture.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 400, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private void show(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// setup has already laid out the decor view, so its size is known; a zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The pre-increment numbers from 01, e.g. a second capture of the guide becomes
		// 02-VRGuideActivity.png.
		String name = String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("screen " + name + ": " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		// Unlike HomesKit.texts, this skips hidden or gone views together with their whole subtree
		// and leaves out empty texts, so the printed list shows only what is on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
