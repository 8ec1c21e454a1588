package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.album.GalleryKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.vrmode.VrImageViewActivity;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** The 3D previews: side by side (StereoPreview2Activity) and the 3D phones' one (StereoPreviewActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StereoPreviewJobsTest {
	private static final long T = 1700000000L;
	private File a, b, c;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		reset();
		a = jps("a", T + 2);
		b = jps("b", T + 1);
		c = jps("c", T);
	}

	/** The 2D home → album list → 3D album → a tap on the second cell. */
	private static Intent tapInThe3dAlbum() throws Exception {
		ImageItemActivity grid = ImageItemJobsTest.fromAlbums(R.id.album, 0).get();
		ImageItemJobsTest.cell(grid, 1).performClick();
		return next(grid, StereoPreview2Activity.class);
	}

	private static void menu(int item) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** The main colour (red or green) at the middle of a bitmap; JPEG keeps it near its value. */
	private static int colour(Bitmap bitmap) {
		int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(p) > 180 && Color.green(p) < 80 ? Color.RED : Color.green(p) > 180 && Color.red(p) < 80 ? Color.GREEN : p;
	}

	@Test
	public void sideBySidePreviewShowsTheHalvesPagesTogglesSharesAndDeletes() throws Exception {
		final StereoPreview2Activity preview = Robolectric.buildActivity(StereoPreview2Activity.class, tapInThe3dAlbum()).setup().get();
		await(() -> preview.currentBitmap != null);
		assertEquals(1, preview.position);
		ImageView leftView = (ImageView) preview.findViewById(R.id.leftImage);
		Bitmap left = ((BitmapDrawable) leftView.getDrawable()).getBitmap();
		assertEquals(100, left.getWidth());
		assertEquals(Color.RED, colour(left));
		Bitmap right = ReflectionHelpers.getField(preview.findViewById(R.id.rightImage), "shadowBitmap");
		assertEquals(Color.GREEN, colour(right));

		// 2D: the whole picture on the left, no right view
		preview.findViewById(R.id.toggleButton).performClick();
		await(() -> ((BitmapDrawable) leftView.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals(View.GONE, preview.findViewById(R.id.rightImage).getVisibility());

		// a tap shows the controls; next and previous page through the album
		leftView.performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.previous).getVisibility());
		preview.findViewById(R.id.next).performClick();
		assertEquals(2, preview.position);
		await(() -> preview.findViewById(R.id.next).getVisibility() == View.INVISIBLE);
		preview.findViewById(R.id.previous).performClick();
		preview.findViewById(R.id.previous).performClick();
		preview.findViewById(R.id.previous).performClick();
		assertEquals(0, preview.position);

		preview.findViewById(R.id.single_share).performClick();
		Intent share = next(preview, GalleryLandShareActivity.class);
		assertEquals(Uri.fromFile(a), ((List<?>) share.getSerializableExtra("urilist")).get(0));
		assertEquals(0, share.getIntExtra("mediatype", -1));
		preview.findViewById(R.id.vr_show).performClick();
		assertEquals(a.getPath(), next(preview, VrImageViewActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.edit).performClick();
		menu(R.id.menu_edit);
		assertEquals(a.getPath(), next(preview, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.guide_3d).performClick();
		StereoPreviewGuideActivity guide = Robolectric
				.buildActivity(StereoPreviewGuideActivity.class, next(preview, StereoPreviewGuideActivity.class)).setup().get();
		assertEquals("file:///android_asset/stereo_preview_appreciate.html", shadowOf(guide.webView).getLastLoadedUrl());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());

		// delete: cancelled, then the picture and its thumbnail go and the next one loads
		File thumb = FileUtils.getThumbnailFile(a.getPath());
		assertTrue(thumb.exists() || thumb.createNewFile());
		preview.findViewById(R.id.single_delete).performClick();
		confirm(false);
		assertTrue(a.exists());
		preview.findViewById(R.id.single_delete).performClick();
		confirm(true);
		assertFalse(a.exists() || thumb.exists());
		assertEquals(2, preview.imageList.size());
		assertEquals(b.getPath(), preview.imageList.get(preview.position).imagePath);
		// the menu's delete; the last one closes the screen
		preview.findViewById(R.id.edit).performClick();
		menu(R.id.menu_del);
		confirm(true);
		preview.findViewById(R.id.edit).performClick();
		menu(R.id.menu_del);
		confirm(true);
		assertFalse(b.exists() || c.exists());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void stereoPhonePreviewLoadsPagesDeletesAndHasItsMenu() throws Exception {
		// the extras ImageItemClickListener sends on a 3D phone
		ArrayList<StereoImageItem> items = new ArrayList<StereoImageItem>();
		for (File f : new File[] { a, b, c }) {
			StereoImageItem item = new StereoImageItem();
			item.imagePath = f.getPath();
			items.add(item);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StereoPreviewActivity.class)
				.putExtra("imagelist", items).putExtra("position", 2);
		final StereoPreviewActivity preview = Robolectric.buildActivity(StereoPreviewActivity.class, intent).setup().get();
		await(() -> preview.currentBitmap != null);
		assertFalse(preview.progressShowing);
		assertEquals(200, preview.currentBitmap.getWidth());
		assertNotNull(preview.previewBitmap);

		preview.findViewById(R.id.pictureview).performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.more).getVisibility());
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.next).getVisibility());
		preview.findViewById(R.id.previous).performClick();
		assertEquals(1, preview.position);
		final Bitmap second = preview.currentBitmap;
		await(() -> preview.currentBitmap != second);
		preview.findViewById(R.id.next).performClick();
		assertEquals(2, preview.position);

		preview.findViewById(R.id.vr_show).performClick();
		assertEquals(c.getPath(), next(preview, VrImageViewActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_edit);
		assertEquals(c.getPath(), next(preview, PhotoEditorActivity.class).getStringExtra("PIC_PATH"));
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_upload);
		assertEquals(c.getPath(), next(preview, ContributeActivity.class).getStringExtra("recommendUrl"));

		// delete the last page: it steps back
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_del);
		confirm(false);
		assertTrue(c.exists());
		preview.findViewById(R.id.more).performClick();
		menu(R.id.menu_del);
		confirm(true);
		assertFalse(c.exists());
		assertEquals("已删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, preview.position);
		assertEquals(2, preview.images.size());

		// upload without a network: the connect-failed dialog, closed by OK
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) preview
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		preview.findViewById(R.id.single_upload).performClick();
		assertTrue(preview.progressDialog.isShowing());
		assertEquals(preview.getString(R.string.connect_failed),
				((android.widget.TextView) preview.progressDialog.findViewById(R.id.dialog_txt)).getText().toString());
		preview.progressDialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(preview.progressDialog.isShowing());
	}
}
