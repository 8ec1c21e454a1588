package com.valrador.camera3d.vralbum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrador.camera3d.HomesKit;
import com.valrador.camera3d.camera.CameraRig;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Small helpers for the VR job tests: controller keys, the next screen, waiting on real threads. */
public final class VrKit {
	private VrKit() {
	}

	/** A controller press as Android delivers it: down, then up. */
	public static void press(Activity activity, int keyCode) {
		// Screens may act on either the down or the up event, so both are sent, in that order, as
		// a real press would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The intent of the next screen the activity started, checked against the expected class. */
	public static Intent next(Activity activity, Class<?> expected) {
		return HomesKit.started(activity, expected);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The VR album as the operating guide opens it (a plain intent). */
	public static VRAlbumActivity album() {
		return Robolectric.buildActivity(VRAlbumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VRAlbumActivity.class)).setup().get();
	}

	/** The album tile rightPresses to the right of the local one, opened with the centre key. */
	public static VRAlbumItemActivity openAlbum(int rightPresses) {
		VRAlbumActivity album = album();
		// With zero presses the centre key opens the local album tile itself.
		for (int i = 0; i < rightPresses; i++) {
			press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		return Robolectric.buildActivity(VRAlbumItemActivity.class, next(album, VRAlbumItemActivity.class)).setup().get();
	}

	/** The menu the owner opened for result, confirmed with the centre key, its result handed back. */
	public static VRMenuActivity confirmMenu(Activity owner, String okLabel) {
		// This consumes the owner's next for-result start. If there is none, the next line fails
		// with a NullPointerException.
		ShadowActivity.IntentForResult menuIntent = shadowOf(owner).getNextStartedActivityForResult();
		assertEquals(VRMenuActivity.class.getName(), menuIntent.intent.getComponent().getClassName());
		VRMenuActivity menu = Robolectric.buildActivity(VRMenuActivity.class, menuIntent.intent).setup().get();
		assertEquals(okLabel, text(menu, R.id.okLeft));
		press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		// The owner sees the menu's choice only once its result is handed back here, with the
		// menu's own code and data.
		shadowOf(owner).receiveResult(menuIntent.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		return menu;
	}

	/** Runs the main looper's clock forward in 100 ms steps (handlers that repost themselves). */
	public static void run(long ms) {
		// The clock moves in 100 ms slices so each reposted handler runs at every step. The total
		// rounds up to whole steps, so 250 runs 300 ms.
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** An empty 3D album folder (the folder the VR album scans). */
	public static void clearAlbum() {
		File dir = new File(FileUtils.DEFAULT_DIR);
		dir.mkdirs();
		// listFiles returns null if the folder is missing or unreadable. Subfolders are left in
		// place.
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/** A side-by-side 3D picture (left half, right half colours) in the 3D album, newest last. */
	public static File jps(String name, int left, int right, long modified) throws Exception {
		File f = new File(FileUtils.DEFAULT_DIR, name + ".jps");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The picture is 200x100, so each colour fills one 100x100 half. JPEG quality 95 keeps
			// the colours within the tests' 40-level tolerance.
			CameraRig.halves(200, 100, left, right).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The time is set after the stream is closed, because writing the file would change it
		// again.
		f.setLastModified(modified);
		return f;
	}

	/** Idles the main looper until the condition holds (background work posts back to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// This is a wall-clock limit, because the work runs on real threads. The main looper is
		// drained before each 20 ms sleep so their posts get handled.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
