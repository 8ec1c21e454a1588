/*
 * Drives ImageItemActivity the ways other screens start it. These are the 2D home's album list, a
 * remote album URL served by the stub server, the pose button in movie-maker mode, and the scene
 * and photo beautify buttons. GalleryKit makes the local pictures and MediaStore rows. setUp
 * resets it, so files and BitmapUtil's selection state don't carry over between tests. What a tap
 * opens depends on the ActivityInfo extra and on the album, which the last test walks through.
 */
package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.album.GalleryKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.movie.MovieMakerActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The photo grid (ImageItemActivity) as the albums, the 2D home and the VR cloud album open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageItemJobsTest {
	/**
	 * Base modification time in seconds; items are dated around it so their newest-first order is
	 * known.
	 */
	private static final long T = 1700000000L;

	@Before
	public void setUp() {
		StubServer.start();
		reset();
	}

	/** The 2D home, on its page with the button. */
	private static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** From the 2D home's album (or photo beautify) button, the album list, then a tap on a cell. */
	static ActivityController<ImageItemActivity> fromAlbums(int button, int cell) throws Exception {
		// Returns the controller after setup, so a test can also pause, stop and restart the grid.
		MainActivity home = home();
		home.findViewById(button).performClick();
		// albums waits for the album list's 3D scan thread to end before a cell is tapped.
		ImageAlbumActivity albums = albums(next(home, ImageAlbumActivity.class));
		tapItem((GridView) albums.findViewById(R.id.lv_image_album), cell);
		return Robolectric.buildActivity(ImageItemActivity.class, next(albums, ImageItemActivity.class)).setup();
	}

	static View cell(ImageItemActivity grid, int index) {
		// child lays the grid out first, so the cell views exist.
		return child((GridView) grid.findViewById(R.id.gv_image_album), index).findViewById(R.id.item_grid_layout);
	}

	@Test
	public void localGridSelectsSharesShowsAndDeletesWithTheBottomBar() throws Exception {
		// Dated T, T-10 and T-20, so p1 heads the grid; cell 1 of the album list is the Camera
		// folder.
		File p1 = photo(CAMERA, "p1.jpg", T);
		File p2 = photo(CAMERA, "p2.jpg", T - 10);
		File v1 = video(CAMERA, "v1.mp4", T - 20);
		ActivityController<ImageItemActivity> controller = fromAlbums(R.id.album, 1);
		final ImageItemActivity grid = controller.get();
		assertEquals("Camera", ((TextView) grid.findViewById(R.id.tv_delete_count_1)).getText().toString());
		assertEquals(3, grid.adapter.getCount());
		assertEquals(p1.getPath(), grid.imageItems.get(0).imagePath);
		assertTrue(grid.imageItems.get(2).checked);

		// a picture added meanwhile shows on return
		controller.pause().stop();
		File p3 = photo(CAMERA, "p3.jpg", T + 10);
		await(() -> grid.refreshNeeded);
		controller.restart().start().resume();
		assertEquals(4, grid.adapter.getCount());
		assertEquals(p3.getPath(), grid.imageItems.get(0).imagePath);

		grid.findViewById(R.id.tv_select).performClick();
		assertTrue(grid.isSelectMode());
		assertEquals(grid.getString(R.string.cancel), grid.selectButton.getText().toString());
		cell(grid, 1).performClick();
		// BitmapUtil.count holds the shared selection count; select all raises it to all four
		// items.
		assertEquals(1, BitmapUtil.count);
		assertTrue(grid.findViewById(R.id.share).isEnabled());
		grid.findViewById(R.id.select_all).performClick();
		assertEquals(4, BitmapUtil.count);

		grid.findViewById(R.id.share).performClick();
		ShadowActivity.IntentForResult share = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(GalleryShareActivity.class.getName(), share.intent.getComponent().getClassName());
		// The share screen is started for a result with request code 2 and gets the four selected
		// items.
		assertEquals(2, share.requestCode);
		assertEquals(4, ((List<?>) share.intent.getSerializableExtra("urilist")).size());
		assertEquals(2, share.intent.getIntExtra("mediatype", -1));

		grid.findViewById(R.id.slide_show).performClick();
		Intent show = next(grid, VrImageSelectionActivity.class);
		assertEquals(4, ((List<?>) show.getSerializableExtra("IMG_LIST")).size());
		assertEquals("image_slide_show", show.getStringExtra("image_show_mode"));

		// keep p2: unselect it, then delete the rest (after a cancelled try)
		cell(grid, 2).performClick();
		grid.findViewById(R.id.delete).performClick();
		// Cancelling the confirm dialog deletes nothing.
		confirm(false);
		assertTrue(p1.exists());
		grid.findViewById(R.id.delete).performClick();
		confirm(true);
		// Deletion runs in the background. Once edit mode ends, the files and their MediaStore
		// rows must be gone, p2 must remain, and the count and select label must be reset.
		await(() -> !grid.editMode);
		assertFalse(p1.exists() || p3.exists() || v1.exists());
		assertNull(rowId(p1));
		assertNull(rowId(v1));
		assertTrue(p2.exists());
		assertEquals(1, grid.adapter.getCount());
		assertEquals(0, BitmapUtil.count);
		assertEquals(grid.getString(R.string.select), grid.selectButton.getText().toString());
	}

	@Test
	public void remoteGridLoadsTheAlbumFromTheServerAndOpensTheStereoPreview() throws Exception {
		// the extras OriginalAlbumClickListener of the VR cloud album sends
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageItemActivity.class)
				.putExtra("ActivityInfo", "album").putExtra("start_in_3d_album", true)
				.putExtra("url", "http://albums.example/v1/albums/2002").putExtra("albume_name", "原创精选");
		final ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, intent).setup().get();
		// The album is loaded from the stub server's answer for the URL in the background, so the
		// test waits for both items.
		await(() -> grid.adapter.getCount() == 2);
		assertEquals(View.GONE, grid.findViewById(R.id.bottom_container).getVisibility());
		StereoImageItem first = grid.imageItems.get(0);
		assertTrue(first.imagePath.startsWith("http://"));
		assertTrue(first.thumbPath.startsWith("http://"));
		assertEquals("Lin", first.name);
		assertEquals("Kai", grid.imageItems.get(1).name);

		cell(grid, 1).performClick();
		Intent preview = next(grid, StereoPreview2Activity.class);
		// Cell 1 opens the stereo preview at position 1 with the whole list of two.
		assertEquals(1, preview.getIntExtra("position", -1));
		assertTrue(preview.getBooleanExtra("isRecomendFolder", false));
		assertEquals(2, ((List<?>) preview.getSerializableExtra("imagelist")).size());
	}

	@Test
	public void pickingForAMovieFillsTheSelectionBarWithinItsLimitsAndStartsTheMovieMaker() throws Exception {
		// m0 to m10 are dated T to T+10, so the grid holds eleven items with m10 first.
		for (int i = 0; i < 11; i++) {
			jps("m" + i, T + i);
		}
		MainActivity home = home();
		home.findViewById(R.id.pose).performClick();
		Intent intent = next(home, ImageItemActivity.class);
		assertEquals("movie_maker", intent.getStringExtra("ActivityInfo"));
		ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, intent).setup().get();
		assertEquals(View.GONE, grid.findViewById(R.id.bottom_container).getVisibility());
		TextView start = (TextView) grid.findViewById(R.id.start_make_text);
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) grid.findViewById(R.id.id_selectionbar)).getChildAt(0);

		cell(grid, 0).performClick();
		cell(grid, 1).performClick();
		grid.findViewById(R.id.start_make_image).performClick();
		// Two picks are below the movie minimum, so start opens nothing; a third pick puts the
		// count into the label.
		assertNull("below the minimum the start button is off", shadowOf(grid).getNextStartedActivity());
		cell(grid, 2).performClick();
		assertEquals(grid.getString(R.string.start_make) + "(3)", start.getText().toString());
		// a pick taken back out of the strip: below the minimum again
		strip.getChildAt(0).findViewById(R.id.close_view).performClick();
		assertEquals(2, strip.getChildCount());
		assertEquals(grid.getString(R.string.start_make), start.getText().toString());
		// Cells 3 to 10 bring the picks to ten, the most allowed.
		for (int i = 3; i <= 10; i++) {
			cell(grid, i).performClick();
		}
		assertEquals(grid.getString(R.string.start_make) + "(10)", start.getText().toString());
		// the eleventh is refused
		cell(grid, 0).performClick();
		assertEquals(grid.getString(R.string.movie_most_hint), toastText());
		assertEquals(10, strip.getChildCount());

		grid.findViewById(R.id.start_make_image).performClick();
		ArrayList<?> picked = (ArrayList<?>) next(grid, MovieMakerActivity.class).getSerializableExtra("imagelist");
		assertEquals(10, picked.size());
		// The movie maker gets the picks in the order they were made: cell 1 first, cell 10 last.
		assertEquals(grid.imageItems.get(1).imagePath, ((StereoImageItem) picked.get(0)).imagePath);
		assertEquals(grid.imageItems.get(10).imagePath, ((StereoImageItem) picked.get(9)).imagePath);

		// another album through the album list (no bottom bar, the strip): the picks stay
		grid.findViewById(R.id.cancel_rl).performClick();
		assertTrue(grid.isFinishing());
		Intent change = next(grid, ImageAlbumActivity.class);
		assertEquals("movie_maker", change.getStringExtra("ActivityInfo"));
		ImageAlbumActivity albums = albums(change);
		assertEquals(View.GONE, albums.findViewById(R.id.bottom_container).getVisibility());
		tapItem((GridView) albums.findViewById(R.id.lv_image_album), 0);
		assertTrue(albums.isFinishing());
		grid = Robolectric.buildActivity(ImageItemActivity.class, next(albums, ImageItemActivity.class)).setup().get();
		assertEquals(grid.getString(R.string.start_make) + "(10)",
				((TextView) grid.findViewById(R.id.start_make_text)).getText().toString());

		// leaving asks first, then drops the picks
		grid.findViewById(R.id.cancel_reconmend_area_1).performClick();
		confirm(false);
		assertFalse(grid.isFinishing());
		grid.findViewById(R.id.cancel_reconmend_area_1).performClick();
		confirm(true);
		assertTrue(grid.isFinishing());
		assertTrue(ImageItemState.getInstance().getItems().isEmpty());
	}

	@Test
	public void aTapOpensThePreviewThatFitsTheItemAndTheMode() throws Exception {
		File p1 = photo(CAMERA, "p1.jpg", T);
		File a = jps("a", T);
		// 2D album → 2D preview over the grid's list
		ImageItemActivity grid = fromAlbums(R.id.album, 1).get();
		cell(grid, 0).performClick();
		Intent preview = next(grid, PreViewActivity.class);
		assertEquals(0, preview.getIntExtra("position", -1));
		assertTrue(preview.getBooleanExtra("album", false));
		// The preview reads the grid's list through BitmapUtil.items, which is the same object.
		assertSame(grid.imageItems, BitmapUtil.items);
		// 3D album → side-by-side preview
		grid = fromAlbums(R.id.album, 0).get();
		cell(grid, 0).performClick();
		Intent stereo = next(grid, StereoPreview2Activity.class);
		assertEquals(a.getPath(), ((StereoImageItem) ((List<?>) stereo.getSerializableExtra("imagelist")).get(0)).imagePath);
		// photo beautify → the editor
		grid = fromAlbums(R.id.photo_beautify, 1).get();
		cell(grid, 0).performClick();
		// From photo beautify, a tap opens the editor on the picture's path.
		assertEquals(p1.getPath(), next(grid, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));
		// the scene button → VR selection
		MainActivity home = home();
		home.findViewById(R.id.scene).performClick();
		grid = Robolectric.buildActivity(ImageItemActivity.class, next(home, ImageItemActivity.class)).setup().get();
		cell(grid, 0).performClick();
		// From the scene button, a tap opens VR selection at index 0.
		assertEquals(0, next(grid, VrImageSelectionActivity.class).getIntExtra("IMG_INDEX", -1));
	}
}
