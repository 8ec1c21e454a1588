/*
 * Checks the album screens end to end. The 2D home's album button opens ImageAlbumActivity, which
 * shows one 3D album of .jps files plus one cell per MediaStore bucket. Before each test a stub
 * server is started and GalleryKit's reset is called; GalleryKit's statically imported helpers
 * then create files and rows and drive the UI. openController waits for the activity's scan thread
 * to end before any grid is read. Further tests cover opening a grid, deleting an album, reloading
 * after a media change, and the timeline's grouping, sharing and deleting.
 */
package com.valrador.camera3d.manager.album;

import static com.valrador.camera3d.manager.album.GalleryKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.StubServer;

/** Album list (ImageAlbumActivity) as the 2D home opens it, its delete, and the media watching. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {
	/**
	 * Times here are in seconds: DAY is one day, and T is the base timestamp that photo and jps
	 * times are offset from.
	 */
	private static final long DAY = 86400;
	private static final long T = 1700000000L;

	@Before
	public void setUp() {
		StubServer.start();
		reset();
	}

	/** The album button of the 2D home opens the album list with the gallery extras. */
	private ImageAlbumActivity openFromHome() throws Exception {
		return openController().get();
	}

	/**
	 * Returns the controller, not just the activity, so a test can pause, stop and restart the
	 * album list.
	 */
	private ActivityController<ImageAlbumActivity> openController() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.album).performClick();
		Intent intent = next(home, ImageAlbumActivity.class);
		assertEquals("album", intent.getStringExtra("ActivityInfo"));
		assertEquals("start_2d_3d_album", intent.getStringExtra("ActivityAlbumType"));
		ActivityController<ImageAlbumActivity> albums = Robolectric.buildActivity(ImageAlbumActivity.class, intent).setup();
		// The grid is read only after scanThread has been cleared; before that its counts may not
		// be final.
		await(() -> albums.get().scanThread == null);
		return albums;
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void albumListShowsThe3dAlbumAndTheBucketsAndOpensTheirGrids() throws Exception {
		// The .jps files get times T, T + 1 and T + 2, so "c" is the newest.
		File newest = jps("c", T + 2);
		jps("a", T);
		jps("b", T + 1);
		File p1 = photo(CAMERA, "p1.jpg", T - DAY);
		photo(CAMERA, "p2.jpg", T - 2 * DAY);
		photo(TRIP, "t1.jpg", T);
		ImageAlbumActivity albums = openFromHome();

		// The 3D album lists its newest file first.
		assertEquals(newest.getPath(), albums.stereoItems.get(0).imagePath);
		GridView grid = (GridView) albums.findViewById(R.id.lv_image_album);
		// One 3D cell plus the Trip and Camera buckets.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("3", text(child(grid, 0), R.id.tv_image_stereo_count));
		// the .jps rows are no 2D bucket; the newest bucket comes first
		assertEquals("Trip", text(child(grid, 1), R.id.tv_bucket_name));
		assertEquals("1", text(child(grid, 1), R.id.tv_image_count));
		assertEquals("Camera", text(child(grid, 2), R.id.tv_bucket_name));
		assertEquals("2", text(child(grid, 2), R.id.tv_image_count));
		// the system makes the cover picture's thumbnail; the next bind shows it
		File thumb = thumbnail(rowId(p1));
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		// Getting the child again binds the cell anew, which picks up the thumbnail made above.
		child(grid, 2);
		// Grid cell 2 is albums index 1, because the 3D cell takes grid position 0; p1 (T − DAY)
		// is newer than p2, so it is the cover.
		assertEquals(thumb.getPath(), albums.albums.get(1).items.get(0).thumbPath);

		tapItem(grid, 0);
		Intent stereo = next(albums, ImageItemActivity.class);
		assertTrue(stereo.getBooleanExtra("start_in_3d_album", false));
		assertEquals("album", stereo.getStringExtra("ActivityInfo"));
		tapItem(grid, 2);
		Intent camera = next(albums, ImageItemActivity.class);
		// The bucket is passed by its name field under "album_id", and its display name under the
		// key "albume_name".
		assertEquals(albums.albums.get(1).name, camera.getStringExtra("album_id"));
		assertEquals("Camera", camera.getStringExtra("albume_name"));
		assertFalse(camera.getBooleanExtra("start_in_3d_album", true));
	}

	/** Select mode: pick an album, press delete, answer the confirm dialog. */
	private static void pickAndDelete(ImageAlbumActivity albums, int cell, boolean ok) {
		GridView grid = (GridView) albums.findViewById(R.id.lv_image_album);
		albums.findViewById(R.id.select_area).performClick();
		tapItem(grid, cell);
		assertEquals(albums.getString(R.string.delete), albums.selectText.getText().toString());
		albums.findViewById(R.id.select_area).performClick();
		confirm(ok);
	}

	@Test
	public void deletingOneAlbumRemovesItsFilesRowsAndThumbnails() throws Exception {
		File p1 = photo(CAMERA, "p1.jpg", T - DAY);
		File p2 = photo(CAMERA, "p2.jpg", T - 2 * DAY);
		File thumb = thumbnail(rowId(p1));
		File t1 = photo(TRIP, "t1.jpg", T);
		File jps = jps("a", T);
		File jpsThumb = com.valrador.camera3d.common.FileUtils.getThumbnailFile(jps.getPath());
		// The .jps file gets a thumbnail file too, so it can be checked that the thumbnail goes
		// with its picture.
		assertTrue(jpsThumb.createNewFile());
		final ImageAlbumActivity albums = openFromHome();

		// cancelled: nothing goes
		pickAndDelete(albums, 2, false);
		assertTrue(p1.exists() && p2.exists());
		// A cancelled delete keeps the MediaStore row as well as the files.
		assertNotNull(rowId(p1));

		pickAndDelete(albums, 2, true);
		// Files are checked only once select mode has ended after the confirmed delete.
		await(() -> !albums.selectionMode);
		assertFalse(p1.exists() || p2.exists());
		assertNull(rowId(p1));
		assertNull(rowId(p2));
		assertFalse(thumb.exists());
		assertEquals(0, rows(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI));
		// Only the picked Camera album goes; the Trip photo and the .jps file stay.
		assertTrue(t1.exists() && jps.exists());
		GridView grid = (GridView) albums.findViewById(R.id.lv_image_album);
		// The 3D cell and Trip remain.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(albums.getString(R.string.select), albums.selectText.getText().toString());

		// the 3D album: its pictures and their thumbnails
		pickAndDelete(albums, 0, true);
		await(() -> !albums.selectionMode);
		assertFalse(jps.exists() || jpsThumb.exists());
		assertTrue(t1.exists());
		// The 3D cell stays in the grid with a count of 0.
		assertEquals("0", text(child(grid, 0), R.id.tv_image_stereo_count));
	}

	@Test
	public void emptyGalleryShowsAnEmpty3dAlbumThatDoesNotOpen() throws Exception {
		ImageAlbumActivity albums = openFromHome();
		GridView grid = (GridView) albums.findViewById(R.id.lv_image_album);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("0", text(child(grid, 0), R.id.tv_image_stereo_count));
		tapItem(grid, 0);
		// An empty 3D album shows a toast instead of opening, and no activity is started.
		assertEquals(albums.getString(R.string.stereo_file_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(albums).getNextStartedActivity());
	}

	@Test
	public void mediaStoreChangeReloadsTheAlbumListOnReturn() throws Exception {
		photo(CAMERA, "p1.jpg", T);
		ActivityController<ImageAlbumActivity> controller = openController();
		ImageAlbumActivity albums = controller.get();
		GridView grid = (GridView) albums.findViewById(R.id.lv_image_album);
		assertEquals(2, grid.getAdapter().getCount());

		// The new files are added while the activity is stopped.
		controller.pause().stop();
		photo(TRIP, "t1.jpg", T + 10);
		jps("a", T);
		// needsReload is set by the MediaStore change while the activity is stopped; the check
		// waits for it.
		await(() -> albums.needsReload);
		controller.restart().start().resume();
		// After resume the grid has the 3D cell, Trip and Camera; Trip (T + 10) is newer, so it is
		// first.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Trip", text(child(grid, 1), R.id.tv_bucket_name));
		assertEquals("1", text(child(grid, 0), R.id.tv_image_stereo_count));
		// The flag is cleared once the reload has run.
		assertFalse(albums.needsReload);
	}

	/** The section views of the timeline, laid out. */
	private static View section(ImageTimeAlbumActivity timeline, int index) {
		return child((ListView) timeline.findViewById(R.id.lv_image_album), index);
	}

	private static View cell(View section, int index) {
		// Each grid child is a cell view; the click target is its time_grid_layout.
		return ((GridView) section.findViewById(R.id.gv_image_album)).getChildAt(index).findViewById(R.id.time_grid_layout);
	}

	@Test
	public void timelineGroups2dAnd3dByDateAndDeletesTheSelection() throws Exception {
		// p1 and p2 share the day before noon, 60 s apart; t1 and "a" are at noon; "b" and "c" are
		// two days earlier, 60 s apart.
		long noon = 1700049600L;
		photo(CAMERA, "p1.jpg", noon - DAY);
		photo(CAMERA, "p2.jpg", noon - DAY + 60);
		photo(TRIP, "t1.jpg", noon);
		File a = jps("a", noon);
		File b = jps("b", noon - 2 * DAY);
		File c = jps("c", noon - 2 * DAY + 60);
		ImageAlbumActivity albums = openFromHome();
		albums.findViewById(R.id.time_2d_ll).performClick();
		Intent intent = next(albums, ImageTimeAlbumActivity.class);
		assertFalse(intent.getBooleanExtra("start_in_3d_album", true));
		// Opening the timeline also finishes the album list.
		assertTrue(albums.isFinishing());
		final ImageTimeAlbumActivity timeline = Robolectric.buildActivity(ImageTimeAlbumActivity.class, intent).setup().get();

		// 2D: the MediaStore's pictures by day, without the .jps rows
		assertEquals(2, timeline.groups.size());
		assertEquals("2023-11-14", timeline.groups.get(0).title);
		// Here the first 2D group is the day of p1 and p2, and t1's day comes second.
		assertEquals(2, timeline.groups.get(0).images.size());
		assertEquals(1, timeline.groups.get(1).images.size());
		assertEquals("2023-11-14", ((TextView) section(timeline, 0).findViewById(R.id.tv_time)).getText().toString());
		cell(section(timeline, 1), 0).performClick();
		Intent preview = next(timeline, com.valrador.camera3d.manager.imageitem.PreViewActivity.class);
		// Positions count across groups: 2 images in group 0 plus index 0 gives 2.
		assertEquals(2, preview.getIntExtra("position", -1));

		// 3D in place: the .jps files by day, newest day first
		timeline.findViewById(R.id.time_3d_ll).performClick();
		assertEquals(2, timeline.groups.size());
		// Newest day first: "a" alone, then "b" and "c".
		assertEquals(1, timeline.groups.get(0).images.size());
		assertEquals(a.getPath(), timeline.groups.get(0).images.get(0).imagePath);
		cell(section(timeline, 1), 1).performClick();
		Intent stereo = next(timeline, com.valrador.camera3d.manager.imageitem.StereoPreview2Activity.class);
		// Group 0 holds 1 image, so index 1 of section 1 gives position 1 + 1 = 2.
		assertEquals(2, stereo.getIntExtra("position", -1));

		// share the selection: the share screen's result ends the selecting
		timeline.findViewById(R.id.select_area).performClick();
		cell(section(timeline, 0), 0).performClick();
		timeline.findViewById(R.id.share).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(timeline).getNextStartedActivityForResult();
		assertEquals(1, share.requestCode);
		assertEquals(0, share.intent.getIntExtra("mediatype", -1));
		// One picked cell gives one URI in the share list.
		assertEquals(1, ((java.util.List<?>) share.intent.getSerializableExtra("urilist")).size());
		shadowOf(timeline).receiveResult(share.intent, android.app.Activity.RESULT_OK, null);
		assertFalse(timeline.isSelectMode());
		// BitmapUtil.index follows the number of picked cells here, so it returns to 0 when the
		// selection ends.
		assertEquals(0, com.valrador.camera3d.util.BitmapUtil.index);

		// select one of each day and delete them with the bar
		timeline.findViewById(R.id.select_area).performClick();
		assertTrue(timeline.isSelectMode());
		cell(section(timeline, 0), 0).performClick();
		// Cell 0 of the second 3D section is "c", the newer of that day, as the deleted files
		// show.
		cell(section(timeline, 1), 0).performClick();
		assertEquals(2, com.valrador.camera3d.util.BitmapUtil.index);
		timeline.findViewById(R.id.delete).performClick();
		// Cancelling keeps "a", and the selection stays for the second try.
		confirm(false);
		assertTrue(a.exists());
		timeline.findViewById(R.id.delete).performClick();
		confirm(true);
		await(() -> !timeline.isSelectMode());
		assertFalse(a.exists() || c.exists());
		assertTrue(b.exists());
		// Only b's day remains.
		assertEquals(1, timeline.groups.size());
		assertEquals(0, com.valrador.camera3d.util.BitmapUtil.index);
	}
}
