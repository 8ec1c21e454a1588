/*
 * Exercises the two 3D preview screens. One is the side-by-side preview, opened from the 3D album
 * grid or the cloud album. The other opens when the s3dvr.capability property is set to "1". setUp
 * writes three JPS files, a, b and c, with falling times, so the album order is a, b, c; each
 * screen is built from the intent the previous one started. Checks read the screens' fields
 * (position, currentBitmap, imageList, images) and compare pixels with a tolerance, because JPEG
 * shifts colour values slightly. tearDown clears the property so later tests run without it.
 */
package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.album.GalleryKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.vralbum.VRCloudAlbumActivity;
import com.valrador.camera3d.vralbum.VrKit;
import com.valrador.camera3d.vrmode.VrImageViewActivity;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** The 3D previews: side by side (StereoPreview2Activity) and the 3D phones' one (StereoPreviewActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StereoPreviewJobsTest {
	/**
	 * a, b and c get T + 2, T + 1 and T, so the newest, a, is page 0 and c is page 2.
	 */
	private static final long T = 1700000000L;
	/**
	 * Rewritten in setUp for every test, so each deletion check starts with all three files
	 * present.
	 */
	private File a, b, c;

	@After
	public void tearDown() {
		// System properties last for the whole JVM, so the 3D setting is cleared after every test,
		// including failed ones.
		System.clearProperty("s3dvr.capability");
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		reset();
		// By the assertions below, each JPS is 200 px wide, with a red left half and a green right
		// half of 100 px each.
		a = jps("a", T + 2);
		b = jps("b", T + 1);
		c = jps("c", T);
	}

	/** The 2D home → album list → 3D album → a tap on the second cell. */
	private static Intent tapInThe3dAlbum() throws Exception {
		// Album list index 0 is the 3D album here, and cell 1 is b, the second newest.
		ImageItemActivity grid = ImageItemJobsTest.fromAlbums(R.id.album, 0).get();
		ImageItemJobsTest.cell(grid, 1).performClick();
		// With the capability property unset, the tap starts StereoPreview2Activity.
		return next(grid, StereoPreview2Activity.class);
	}

	private static void menu(int item) {
		// Calls the latest popup's click listener directly with the item of the given id, the same
		// path a tap on that item takes.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** The main colour (red or green) at the middle of a bitmap; JPEG keeps it near its value. */
	private static int colour(Bitmap bitmap) {
		// Samples only the centre pixel. It returns Color.RED when red > 180 and green < 80,
		// Color.GREEN for the reverse, and otherwise the raw pixel, so a failed assertion shows
		// the real value. For example, a centre of (230, 20, 15) gives Color.RED.
		int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(p) > 180 && Color.green(p) < 80 ? Color.RED : Color.green(p) > 180 && Color.red(p) < 80 ? Color.GREEN : p;
	}

	@Test
	public void sideBySidePreviewShowsTheHalvesPagesTogglesSharesAndDeletes() throws Exception {
		// The tapped cell was index 1, so the preview starts at position 1 on b; currentBitmap is
		// set once the decode posts back.
		final StereoPreview2Activity preview = Robolectric.buildActivity(StereoPreview2Activity.class, tapInThe3dAlbum()).setup().get();
		await(() -> preview.currentBitmap != null);
		assertEquals(1, preview.position);
		ImageView leftView = (ImageView) preview.findViewById(R.id.leftImage);
		Bitmap left = ((BitmapDrawable) leftView.getDrawable()).getBitmap();
		// In 3D mode the left view holds only the left half, 100 of the picture's 200 px.
		assertEquals(100, left.getWidth());
		assertEquals(Color.RED, colour(left));
		// The right view's picture is read through its shadowBitmap field by reflection and must
		// be the green half.
		Bitmap right = ReflectionHelpers.getField(preview.findViewById(R.id.rightImage), "shadowBitmap");
		assertEquals(Color.GREEN, colour(right));

		// 2D: the whole picture on the left, no right view
		preview.findViewById(R.id.toggleButton).performClick();
		// Switching to 2D reloads asynchronously, so the test waits for the left bitmap to reach
		// the full 200 px width.
		await(() -> ((BitmapDrawable) leftView.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals(View.GONE, preview.findViewById(R.id.rightImage).getVisibility());

		// a tap shows the controls; next and previous page through the album
		leftView.performClick();
		// At position 1 of 3 the tap shows both arrows.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.previous).getVisibility());
		preview.findViewById(R.id.next).performClick();
		assertEquals(2, preview.position);
		// Position 2 is the last page, so next turns INVISIBLE; the wait covers the controls
		// updating after the load.
		await(() -> preview.findViewById(R.id.next).getVisibility() == View.INVISIBLE);
		// Three previous taps from 2 end at 0, not -1, so paging stops at the first picture.
		preview.findViewById(R.id.previous).performClick();
		preview.findViewById(R.id.previous).performClick();
		preview.findViewById(R.id.previous).performClick();
		assertEquals(0, preview.position);

		preview.findViewById(R.id.single_share).performClick();
		Intent share = next(preview, GalleryLandShareActivity.class);
		// Sharing from this screen goes to the landscape share screen with the current file, a at
		// position 0, and mediatype 0.
		assertEquals(Uri.fromFile(a), ((List<?>) share.getSerializableExtra("urilist")).get(0));
		assertEquals(0, share.getIntExtra("mediatype", -1));
		preview.findViewById(R.id.vr_show).performClick();
		assertEquals(a.getPath(), next(preview, VrImageViewActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.edit).performClick();
		// The edit button opens a PopupMenu, and its menu_edit item starts the photo editor with
		// PIC_PATH.
		menu(R.id.menu_edit);
		assertEquals(a.getPath(), next(preview, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.guide_3d).performClick();
		StereoPreviewGuideActivity guide = Robolectric
				.buildActivity(StereoPreviewGuideActivity.class, next(preview, StereoPreviewGuideActivity.class)).setup().get();
		// The guide loads a local HTML asset into its WebView, and the shadow records that URL.
		assertEquals("file:///android_asset/stereo_preview_appreciate.html", shadowOf(guide.webView).getLastLoadedUrl());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());

		// delete: cancelled, then the picture and its thumbnail go and the next one loads
		File thumb = FileUtils.getThumbnailFile(a.getPath());
		// Makes sure a thumbnail exists, so the check after the confirmed delete can show that it
		// goes too.
		assertTrue(thumb.exists() || thumb.createNewFile());
		preview.findViewById(R.id.single_delete).performClick();
		confirm(false);
		assertTrue(a.exists());
		preview.findViewById(R.id.single_delete).performClick();
		confirm(true);
		// The confirmed delete removes both the JPS and its thumbnail file.
		assertFalse(a.exists() || thumb.exists());
		assertEquals(2, preview.imageList.size());
		// The list shrinks to b and c, and the unchanged position 0 now points at b.
		assertEquals(b.getPath(), preview.imageList.get(preview.position).imagePath);
		// the menu's delete; the last one closes the screen
		preview.findViewById(R.id.edit).performClick();
		// The popup's delete item leads to the same confirm dialog as the bar's delete button.
		menu(R.id.menu_del);
		confirm(true);
		preview.findViewById(R.id.edit).performClick();
		menu(R.id.menu_del);
		confirm(true);
		assertFalse(b.exists() || c.exists());
		// The screen does not finish at once after the last delete; 600 ms of looper time lets the
		// pending close run.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(preview.isFinishing());
	}

	/** Whether the part of saved from x0 on shows the half (JPEG moves each channel a little). */
	private static boolean shows(Bitmap saved, int x0, Bitmap half) {
		// Samples every 4th pixel in each direction, offsetting x by x0 in saved. It fails if any
		// sample's summed RGB difference exceeds 30. For example, saved (250, 5, 8) against half
		// (255, 0, 0) gives 5 + 5 + 8 = 18, which passes.
		for (int y = 0; y < half.getHeight(); y += 4) {
			for (int x = 0; x < half.getWidth(); x += 4) {
				int p = saved.getPixel(x0 + x, y);
				int q = half.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q)) > 30) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void cloudGalleryPictureSavesAsAWholeJps() throws Exception {
		// VR home → cloud album → its Gallery row → the grid → a picture, shown in 3D
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		// Tapping album on the VR home starts the cloud album, whose title is formatted with 3
		// once the listing arrives from the server.
		home.findViewById(R.id.album).performClick();
		final VRCloudAlbumActivity cloud = Robolectric.buildActivity(VRCloudAlbumActivity.class, next(home, VRCloudAlbumActivity.class)).setup().get();
		await(() -> VrKit.text(cloud, R.id.enjoy_album_title).equals(cloud.getString(R.string.enjoy_album_title, 3)));
		cloud.findViewById(R.id.enjoy_album).performClick();
		final ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, next(cloud, ImageItemActivity.class)).setup().get();
		// The grid loads the three cloud pictures asynchronously before cell 0 can be tapped.
		await(() -> grid.adapter.getCount() == 3);
		ImageItemJobsTest.cell(grid, 0).performClick();
		final StereoPreview2Activity preview = Robolectric.buildActivity(StereoPreview2Activity.class, next(grid, StereoPreview2Activity.class)).setup().get();
		await(() -> preview.currentBitmap != null);
		// Keeps the displayed left and right halves to compare against the saved file.
		Bitmap left = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.leftImage)).getDrawable()).getBitmap();
		Bitmap right = ReflectionHelpers.getField(preview.findViewById(R.id.rightImage), "shadowBitmap");

		preview.findViewById(R.id.single_upload).performClick();
		// The upload button here saves the cloud picture locally, and the test waits for the toast
		// that ends the save.
		await(() -> "图片已保存到本地相册!".equals(ShadowToast.getTextOfLatestToast()));
		String url = preview.imageList.get(0).imagePath;
		// The saved name is the URL's last path segment with everything from its last '.' replaced
		// by ".jps", inside FILE_UGC_DIR_NEW. For example, a path ending /pic.jpg gives pic.jps.
		File saved = new File(FileUtils.FILE_UGC_DIR_NEW, url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')) + ".jps");
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// The saved JPS is the two halves side by side: its width is left plus right, its height
		// is the left half's, and the right half starts at x = left width.
		assertEquals(left.getWidth() + right.getWidth(), picture.getWidth());
		assertEquals(left.getHeight(), picture.getHeight());
		assertTrue(shows(picture, 0, left));
		assertTrue(shows(picture, left.getWidth(), right));
	}

	@Test
	public void stereoPhonePreviewLoadsPagesDeletesAndHasItsMenu() throws Exception {
		// a 3D phone (the 3D display stand-in's setting): the 3D album's click opens its preview
		System.setProperty("s3dvr.capability", "1");
		// With the capability property set to "1", the 3D album's click opens
		// StereoPreviewActivity instead.
		ImageItemActivity grid = ImageItemJobsTest.fromAlbums(R.id.album, 0).get();
		// Cell 2 is c, the oldest picture and the last page, so position starts at 2.
		ImageItemJobsTest.cell(grid, 2).performClick();
		final StereoPreviewActivity preview = Robolectric.buildActivity(StereoPreviewActivity.class,
				next(grid, StereoPreviewActivity.class)).setup().get();
		await(() -> preview.currentBitmap != null);
		// After loading, the progress indicator is gone, the current bitmap is the full 200 px
		// picture, and a preview bitmap exists as well.
		assertFalse(preview.progressShowing);
		assertEquals(200, preview.currentBitmap.getWidth());
		assertNotNull(preview.previewBitmap);
		// the PhotoView's GL thread (which never runs here) shows the picture: each eye on one
		// screen width of the 3D display
		Object renderer = ReflectionHelpers.getField(preview.pictureView, "renderer");
		// Runs the renderer's queued tasks on the test thread, so editorHelper has its size before
		// the checks.
		for (Object task : ReflectionHelpers.<List<?>>getField(renderer, "pendingTasks")) {
			((Runnable) task).run();
		}
		Point screen = new Point();
		preview.pictureView.getDisplay().getRealSize(screen);
		// Each eye spans one screen width, so the width is twice the real screen width and the
		// height equals the screen's; for example, a 480 x 800 screen gives 960 x 800.
		assertEquals(2 * screen.x, preview.editorHelper.getWidth());
		assertEquals(screen.y, preview.editorHelper.getHeight());

		preview.findViewById(R.id.pictureview).performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.more).getVisibility());
		// On the last page the tap shows the more button, while next stays INVISIBLE.
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.next).getVisibility());
		preview.findViewById(R.id.previous).performClick();
		// previous changes position at once, but the bitmap only changes after the reload, so the
		// test waits for a different instance.
		assertEquals(1, preview.position);
		final Bitmap second = preview.currentBitmap;
		await(() -> preview.currentBitmap != second);
		preview.findViewById(R.id.next).performClick();
		// next goes back to c, the page that the menu actions below act on.
		assertEquals(2, preview.position);

		preview.findViewById(R.id.vr_show).performClick();
		assertEquals(c.getPath(), next(preview, VrImageViewActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_edit);
		assertEquals(c.getPath(), next(preview, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_upload);
		// Upload from the menu opens ContributeActivity with the local path under recommendUrl.
		assertEquals(c.getPath(), next(preview, ContributeActivity.class).getStringExtra("recommendUrl"));

		// delete the last page: it steps back
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_del);
		// Cancelling the dialog keeps c.
		confirm(false);
		assertTrue(c.exists());
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_del);
		confirm(true);
		assertFalse(c.exists());
		// After the confirmed delete, the screen shows its deletion toast, steps back from 2 to 1
		// and keeps two images.
		assertEquals("已删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, preview.position);
		assertEquals(2, preview.images.size());

		// upload without a network: the connect-failed dialog, closed by OK
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) preview
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, single_upload shows progressDialog with the connect_failed text,
		// and btn_ok dismisses it.
		shadowOf(cm).setActiveNetworkInfo(null);
		preview.findViewById(R.id.single_upload).performClick();
		assertTrue(preview.progressDialog.isShowing());
		assertEquals(preview.getString(R.string.connect_failed),
				((android.widget.TextView) preview.progressDialog.findViewById(R.id.dialog_txt)).getText().toString());
		preview.progressDialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(preview.progressDialog.isShowing());
	}
}
