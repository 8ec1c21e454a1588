package com.valrador.camera3d.vralbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrador.camera3d.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Small helpers for the VR job tests: controller keys, the next screen, waiting on real threads. */
public final class VrKit {
	private VrKit() {
	}

	/** A controller press as Android delivers it: down, then up. */
	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The intent of the next screen the activity started, checked against the expected class. */
	public static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return intent;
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
		for (int i = 0; i < rightPresses; i++) {
			press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		return Robolectric.buildActivity(VRAlbumItemActivity.class, next(album, VRAlbumItemActivity.class)).setup().get();
	}

	/** Runs the main looper's clock forward in 100 ms steps (handlers that repost themselves). */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** An empty 3D album folder (the folder the VR album scans). */
	public static void clearAlbum() {
		File dir = new File(FileUtils.DEFAULT_DIR);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/** A side-by-side 3D picture (left half, right half colours) in the 3D album, newest last. */
	public static File jps(String name, int left, int right, long modified) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(left);
		c.drawRect(0, 0, 100, 100, p);
		p.setColor(right);
		c.drawRect(100, 0, 200, 100, p);
		File f = new File(FileUtils.DEFAULT_DIR, name + ".jps");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		f.setLastModified(modified);
		return f;
	}

	/** Idles the main looper until the condition holds (background work posts back to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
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
