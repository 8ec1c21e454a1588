package com.valrador.camera3d.manager.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrador.camera3d.HomesKit;
import com.valrador.camera3d.camera.CameraRig;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.ImageItemState;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.vralbum.VrKit;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.host.MediaStoreStandIn;

/** Photos, MediaStore rows and screen steps shared by the gallery job tests. */
public final class GalleryKit {
	public static final String CAMERA = FileUtils.CAMERA_DIR;
	public static final String TRIP = new File(FileUtils.SDCARD_DIR, "Pictures/Trip").getPath();

	private GalleryKit() {
	}

	/** Empty folders, a fresh MediaStore stand-in and no selection left from another test. */
	public static void reset() {
		// Registered before any file is written, so every row this kit inserts afterwards lands in
		// the table the test reads.
		MediaStoreStandIn.register();
		for (String dir : new String[] { FileUtils.DEFAULT_DIR, FileUtils.THUMBNAIL_DIR, CAMERA, TRIP }) {
			File d = new File(dir);
			// Made before listing: listFiles() gives null for a missing folder, and the loop would
			// throw.
			d.mkdirs();
			for (File f : d.listFiles()) {
				// Only plain files go; any subfolder is left as it is.
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		// BitmapUtil keeps the selection and album lists in static fields, which outlive one test,
		// so each is emptied or zeroed here.
		BitmapUtil.fileTypes.clear();
		BitmapUtil.count = 0;
		BitmapUtil.albums.clear();
		BitmapUtil.index = 0;
		BitmapUtil.items = null;
		BitmapUtil.activities.clear();
		// The shared item list can still be null before anything has filled it.
		if (ImageItemState.getInstance().getItems() != null) {
			ImageItemState.getInstance().getItems().clear();
		}
		// the loading dialog of an earlier test belongs to a window that is gone
		ReflectionHelpers.setStaticField(LoadingDialog.class, "dialog", null);
	}

	/** A 2D JPEG in dir with its MediaStore row, modified at the given time (seconds). */
	public static File photo(String dir, String name, long seconds) throws Exception {
		// One colour on both halves makes a plain 2D picture, 120×80.
		return row(write(new File(dir, name), 120, 80, Color.BLUE, Color.BLUE), seconds, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/** A side-by-side .jps (red left, green right) in the 3D folder, with its MediaStore row. */
	public static File jps(String name, long seconds) throws Exception {
		// Twice as wide as high, so each eye gets a 100×100 half.
		return row(write(new File(FileUtils.DEFAULT_DIR, name + ".jps"), 200, 100, Color.RED, Color.GREEN), seconds,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/** A video file (not decodable) in dir with its MediaStore row. */
	public static File video(String dir, String name, long seconds) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 64 zero bytes: a file with content but no decodable image.
			out.write(new byte[64]);
		}
		return row(f, seconds, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	/** Dates the file (seconds) and adds its row to the MediaStore table. */
	private static File row(File f, long seconds, Uri table) {
		// File times are in milliseconds and row times in seconds: 10 s becomes 10000 ms.
		f.setLastModified(seconds * 1000);
		ContentValues v = new ContentValues();
		// The path in _data is what rowId looks the row up by.
		v.put("_data", f.getPath());
		v.put("date_modified", seconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
		return f;
	}

	/** A thumbnail file and its MediaStore thumbnail row for the image with this row id. */
	public static File thumbnail(String imageId) throws Exception {
		// 20×20 is enough for a thumbnail; the name carries the image row id.
		File f = write(new File(FileUtils.THUMBNAIL_DIR, "t" + imageId + ".jpg"), 20, 20, Color.GRAY, Color.GRAY);
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("image_id", imageId);
		v.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	private static File write(File f, int w, int h, int left, int right) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			CameraRig.halves(w, h, left, right).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** The MediaStore row id of a file, or null. */
	public static String rowId(File f) {
		String id = BitmapUtil.getImageIdByPath(RuntimeEnvironment.getApplication(), f.getPath());
		// The image table is asked first, then the video table; null when neither has the path.
		return id != null ? id : BitmapUtil.getVideoIdByPath(RuntimeEnvironment.getApplication(), f.getPath());
	}

	public static int rows(Uri table) {
		// A null projection and selection count every row of the table.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			// Closed in finally, so the cursor is released even if counting throws.
			c.close();
		}
	}

	/** The album list built from its starter's intent, after its 3D scan. */
	public static ImageAlbumActivity albums(Intent intent) throws Exception {
		final ImageAlbumActivity albums = org.robolectric.Robolectric.buildActivity(ImageAlbumActivity.class, intent).setup().get();
		// The scan thread is dropped when the 3D scan is done, so the album list is complete
		// before a test taps it.
		await(() -> albums.scanThread == null);
		return albums;
	}

	/** The intent of the next screen the activity started, checked against the expected class. */
	public static Intent next(Activity activity, Class<?> expected) {
		return HomesKit.started(activity, expected);
	}

	/** Taps the item of a grid or list at position, laying it out first. */
	public static void tapItem(AdapterView<?> grid, int position) {
		layout(grid);
		// getChildAt counts only visible children: position 5 with the first visible at 3 is child
		// 2. An off-screen position gives a null child.
		View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
	}

	/** Lays the view's window out again (at its size, or phone-sized) so adapter views make their children. */
	public static void layout(View view) {
		View root = view.getRootView();
		// A window not laid out yet has width and height 0; 720×1280 is used then.
		int w = root.getWidth() > 0 ? root.getWidth() : 720;
		int h = root.getHeight() > 0 ? root.getHeight() : 1280;
		// EXACTLY makes the root take that size whatever its children ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	/** Child views of a laid-out adapter view. */
	public static View child(ViewGroup grid, int index) {
		layout(grid);
		return grid.getChildAt(index);
	}

	/** Presses OK (true) or cancel (false) on the ConfirmDialog showing now. */
	public static void confirm(boolean ok) {
		// A dialog shown from a posted message only appears after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			// Fails with a clear message rather than a NullPointerException on findViewById.
			throw new AssertionError("no confirm dialog");
		}
		d.findViewById(ok ? R.id.dialog_ok : R.id.dialog_cancel).performClick();
	}

	/** The text of the latest toast, also of one with its own view (ToastUtils). */
	public static String toastText() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// A toast with its own view has no plain text in the shadow, so the text is read out of
		// the view instead.
		return toast == null ? null : toast.getView() == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : text(toast.getView());
	}

	private static String text(View view) {
		// Empty TextViews are skipped; the first non-empty text, depth first, wins; null when
		// there is none.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
			return ((android.widget.TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = text(((ViewGroup) view).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds (background work posts back to it), then once more. */
	public static void await(Callable<Boolean> condition) throws Exception {
		VrKit.await(condition);
		// The condition can hold while its callbacks are still queued; this idle runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
