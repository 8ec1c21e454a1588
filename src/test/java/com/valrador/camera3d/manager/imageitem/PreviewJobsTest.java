/*
 * Drives the 2D photo preview and the two gallery share screens under Robolectric with native
 * graphics. Each test starts the StubServer and resets the gallery state first. The preview test
 * writes three Camera files with falling timestamps and opens the grid's first cell. It then
 * swipes, selects, shares, edits, plays and deletes, checking the pager, the activity's
 * currentPosition and BitmapUtil's selection after each step. The share test registers three SEND
 * targets with the shadow package manager and opens each share screen directly through share(),
 * which waits for the container and lays out the target grid.
 */
package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.album.GalleryKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The 2D preview (PreViewActivity) opened from the photo grid, and the gallery share screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobsTest {
	/**
	 * Base timestamp for the test files; p2 and v1 get 10 and 20 less, so the pager order is p1,
	 * p2, v1, which the checks after each swipe rely on.
	 */
	private static final long T = 1700000000L;

	@Before
	public void setUp() {
		// The server is started before GalleryKit's reset, so every test begins from the same
		// state whatever ran before it in this JVM.
		StubServer.start();
		reset();
	}

	/** The 2D home → album list → Camera album → a tap on the cell → the preview. */
	private static ActivityController<PreViewActivity> open(int cell) throws Exception {
		// Album list index 1 is the Camera album named in the Javadoc; the returned controller's
		// activity is its photo grid.
		ImageItemActivity grid = ImageItemJobsTest.fromAlbums(R.id.album, 1).get();
		ImageItemJobsTest.cell(grid, cell).performClick();
		// next() gives the intent the grid started for PreViewActivity; setup() on a controller
		// built from it runs create, start and resume with the cell's extras.
		return Robolectric.buildActivity(PreViewActivity.class, next(grid, PreViewActivity.class)).setup();
	}

	/**
	 * Sends a right-to-left drag to the pager. It goes down 10 px from the right edge, moves twice
	 * and lifts at x = 10, all within 60 ms of one downTime. The pager sees a fast drag over
	 * nearly its full width and moves on one page.
	 */
	private static void swipeLeft(ViewPager pager) {
		int w = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w - 60, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w / 2, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
		// the page settles in the frames drawn after the fling
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(w, 100, android.graphics.Bitmap.Config.ARGB_8888));
		// Sixty 16 ms frames give the scroller about 960 ms of looper time. Drawing the root view
		// each frame is what drives the pager's computeScroll, so the new current item gets
		// committed.
		for (int i = 0; i < 60; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			pager.getRootView().draw(canvas);
		}
	}

	@Test
	public void previewSwipesSelectsSharesEditsPlaysAndDeletes() throws Exception {
		// The timestamps fall from p1 to v1, so pages 0, 1 and 2 are p1, p2 and v1, and open(0)
		// starts on p1.
		File p1 = photo(CAMERA, "p1.jpg", T);
		File p2 = photo(CAMERA, "p2.jpg", T - 10);
		File v1 = video(CAMERA, "v1.mp4", T - 20);
		ActivityController<PreViewActivity> controller = open(0);
		final PreViewActivity preview = controller.get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
		// Photos and the video are all pages of the same pager.
		assertEquals(3, pager.getAdapter().getCount());

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		// currentPosition must follow the pager, because the share and edit checks below expect
		// the file at that position.
		assertEquals(1, preview.currentPosition);
		preview.findViewById(R.id.fly_choose_select).performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_preview_isselect).getVisibility());
		// Selecting puts the page's file into BitmapUtil's shared selection: count becomes 1 and
		// fileTypes gains p2's path as a key.
		assertEquals(1, BitmapUtil.count);
		assertTrue(BitmapUtil.fileTypes.containsKey(p2.getPath()));

		preview.findViewById(R.id.single_share).performClick();
		Intent share = next(preview, GalleryShareActivity.class);
		assertEquals(Uri.fromFile(p2), ((List<?>) share.getSerializableExtra("urilist")).get(0));
		// The photo is passed to the share screen with mediatype 0.
		assertEquals(0, share.getIntExtra("mediatype", -1));
		preview.findViewById(R.id.single_editor).performClick();
		assertEquals(p2.getPath(), next(preview, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));

		// the video page: no edit, play hands the file to a player
		swipeLeft(pager);
		// A second swipe reaches page 2, the video.
		assertEquals(2, preview.currentPosition);
		// The edit button is hidden with INVISIBLE rather than GONE on a video page.
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.single_editor).getVisibility());
		// The play button belongs to the page view inside the pager, so it is looked up through
		// the pager.
		pager.findViewById(R.id.iv_video_paly).performClick();
		Intent play = shadowOf(preview).getNextStartedActivity();
		// Playing starts a plain ACTION_VIEW intent with the file URI and the video/mp4 type,
		// rather than an explicit component.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(v1), play.getData());
		assertEquals("video/mp4", play.getType());

		// deleting the last page: cancelled first, then the file and row go and the page steps back
		preview.findViewById(R.id.single_delete).performClick();
		// confirm(false) cancels the delete dialog, and the video must still exist afterwards.
		confirm(false);
		assertTrue(v1.exists());
		preview.findViewById(R.id.single_delete).performClick();
		confirm(true);
		assertFalse(v1.exists());
		assertNull(rowId(v1));
		// Deleting page 2 of 3 leaves two pages; no page follows the deleted one, so
		// currentPosition steps back from 2 to 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, preview.currentPosition);
		// A pause and resume with pages still left must not finish the preview.
		controller.pause().resume();
		assertFalse(preview.isFinishing());

		// The next two confirmed deletes remove both photos. This empties the image rows in
		// MediaStore and makes the preview finish itself.
		preview.findViewById(R.id.single_delete).performClick();
		confirm(true);
		preview.findViewById(R.id.single_delete).performClick();
		confirm(true);
		assertFalse(p1.exists() || p2.exists());
		assertEquals(0, rows(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		assertTrue(preview.isFinishing());
	}

	/** Two apps that take pictures, one that takes only video. */
	private static void installShareTargets() {
		String[][] apps = { { "app.mail", "image/*" }, { "app.chat", "image/*" }, { "app.films", "video/*" } };
		for (String[] app : apps) {
			// The component is the package plus ".Send"; the activity is registered first so a
			// filter can be attached to it.
			ComponentName c = new ComponentName(app[0], app[0] + ".Send");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
			IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				f.addDataType(app[1]);
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// A malformed MIME type here is a setup error, so it is rethrown unchecked and
				// fails the test.
				throw new AssertionError(e);
			}
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
		}
	}

	/**
	 * Opens a share screen with the one-file urilist and the mediatype extras, as a preview would
	 * send them. It then waits until share_container is VISIBLE and lays out the grid, so that
	 * getChildAt returns real cells.
	 */
	private static Activity share(Class<? extends Activity> screen, int mediaType, File file) throws Exception {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(file));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("urilist", uris)
				.putExtra("mediatype", mediaType);
		final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		final GridView targets = (GridView) activity.findViewById(R.id.share_list);
		await(() -> activity.findViewById(R.id.share_container).getVisibility() == View.VISIBLE);
		layout(targets);
		return activity;
	}

	@Test
	public void shareScreensOfferTheAppsForTheMediaTypeAndReturnTheResult() throws Exception {
		installShareTargets();
		File p1 = photo(CAMERA, "p1.jpg", T);
		Activity images = share(GalleryShareActivity.class, ShareTool.TYPE_IMAGE, p1);
		GridView targets = (GridView) images.findViewById(R.id.share_list);
		assertEquals(2, targets.getAdapter().getCount());
		targets.getChildAt(0).performClick();
		// Tapping a target starts ACTION_SEND with the file as EXTRA_STREAM, aimed at one of the
		// registered packages. The screen then sets RESULT_OK and finishes.
		Intent sent = shadowOf(images).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(p1), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sent.getComponent().getPackageName().startsWith("app."));
		assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
		assertTrue(images.isFinishing());

		Activity land = share(GalleryLandShareActivity.class, ShareTool.TYPE_VIDEO, p1);
		assertEquals(1, ((GridView) land.findViewById(R.id.share_list)).getAdapter().getCount());
		// Back leaves without sending: the result is RESULT_CANCELED and the screen finishes.
		land.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(land).getResultCode());
		assertTrue(land.isFinishing());
	}
}
