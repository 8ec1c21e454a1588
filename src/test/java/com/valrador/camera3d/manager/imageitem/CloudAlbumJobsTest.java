/*
 * Runs the cloud album (CloudImageItemActivity) against the stub server through CloudKit. It
 * covers opening the album from the home screen, signing in when needed, listing newest first,
 * keeping the list in ImageCloudDao and using that cache offline. It also covers deleting in edit
 * mode and a delete that fails on an expired token. CloudImageItemActivity.cloudImages is a static
 * list the activity fills in the background, and awaitList polls it, so setUp clears it before
 * each test. openAlbum, awaitList and tapCell are shared with CloudPreviewJobsTest.
 */
package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.thrift.CloudKit.await;
import static com.valrador.camera3d.manager.thrift.CloudKit.cloudFile;
import static com.valrador.camera3d.manager.thrift.CloudKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import org.robolectric.shadows.ShadowDialog;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.manager.thrift.CloudItem;
import com.valrador.camera3d.manager.thrift.CloudKit;
import com.valrador.camera3d.manager.thrift.ImageCloudDao;
import com.valrador.camera3d.manager.thrift.StereoImageItem;
import com.valrador.loginsdk.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer;

/** The cloud album, deleting in it, and its previews. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumJobsTest {

	@Before
	public void setUp() throws Exception {
		CloudKit.setUp();
		CloudImageItemActivity.cloudImages = null;
	}

	static CloudImageItemActivity openAlbum() {
		MainActivity home = CloudKit.home();
		home.findViewById(R.id.cloud).performClick();
		return next(home, CloudImageItemActivity.class);
	}

	/**
	 * Waits until the list exists and has exactly size items, so a list that is still loading does
	 * not pass.
	 */
	static void awaitList(int size) {
		await("cloud list", () -> CloudImageItemActivity.cloudImages != null && CloudImageItemActivity.cloudImages.size() == size);
	}

	@Test
	public void signedInAlbumListsTheFolderNewestFirstAndCachesIt() throws Exception {
		int[] ids = albumOfTwo();
		CloudImageItemActivity album = openAlbum();
		awaitList(2);
		assertEquals(ids[0], CloudImageItemActivity.cloudImages.get(0).cloudId);
		assertEquals(ids[1], CloudImageItemActivity.cloudImages.get(1).cloudId);
		assertEquals(2, ((GridView) album.findViewById(R.id.gv_image_album)).getAdapter().getCount());
		// The DAO is closed right after each read of the cache.
		List<CloudItem> cached = ImageCloudDao.getInstance(album).getAllItems();
		ImageCloudDao.getInstance(album).close();
		assertEquals(2, cached.size());
	}

	@Test
	public void notSignedInOpensTheLoginScreenAndListsAfterLogin() throws Exception {
		// No signIn before this upload, so opening the album sends the user to the login screen
		// first.
		int id = cloudFile("album_lake.jpg");
		CloudImageItemActivity album = openAlbum();
		LoginActivity login = next(album, LoginActivity.class);
		CloudKit.login(login);
		awaitList(1);
		assertEquals(id, CloudImageItemActivity.cloudImages.get(0).cloudId);
	}

	@Test
	public void offlineAlbumShowsTheCachedList() throws Exception {
		int[] ids = albumOfTwo();
		CloudImageItemActivity album = openAlbum();
		awaitList(2);
		// the grid's thumbnails go into the image loader's disk cache
		await("thumbnails cached", () -> {
			for (StereoImageItem item : CloudImageItemActivity.cloudImages) {
				File f = ImageLoader.getInstance().getDiskCache().get(item.thumbPath);
				if (f == null || !f.exists()) {
					return false;
				}
			}
			return true;
		});
		// Ends the first album, clears the static list so awaitList can only pass on the new load,
		// drops the stub server's data and cuts the network.
		album.finish();
		CloudImageItemActivity.cloudImages = null;
		StubServer.reset();
		CloudKit.offline();
		album = openAlbum();
		awaitList(2);
		// Compared as a set: this test checks which ids come back from the cache, not their order.
		Set<Integer> listed = new HashSet<Integer>();
		for (StereoImageItem item : CloudImageItemActivity.cloudImages) {
			listed.add(item.cloudId);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(ids[0], ids[1])), listed);
		assertEquals(2, ((GridView) album.findViewById(R.id.gv_image_album)).getAdapter().getCount());
	}

	/** Signs in and puts two pictures into the cloud; returns their ids, newest first. */
	private static int[] albumOfTwo() throws Exception {
		CloudKit.signIn();
		int older = cloudFile("album_lake.jpg");
		int newer = cloudFile("album_night.jpg");
		// Uploaded in call order, so the later file is the newer one and comes first in the album.
		return new int[] { newer, older };
	}

	static void tapCell(CloudImageItemActivity album, int index) {
		GridView grid = (GridView) album.findViewById(R.id.gv_image_album);
		// Clicks the cell's inner item_grid_layout; index is a child index, which equals the list
		// position while the grid is scrolled to the top.
		grid.getChildAt(index).findViewById(R.id.item_grid_layout).performClick();
	}

	private static Set<Integer> serverIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (Map<String, Object> f : StubServer.cloudFiles(CloudKit.ACCOUNT)) {
			// Ids are read through Number so any boxed integer type from the stub works.
			ids.add(((Number) f.get("id")).intValue());
		}
		return ids;
	}

	@Test
	public void deleteInEditModeRemovesFromServerGridAndCache() throws Exception {
		int[] ids = albumOfTwo();
		CloudImageItemActivity album = openAlbum();
		awaitList(2);
		// The delete-count label switches the album into edit mode.
		album.findViewById(R.id.tv_delete_count).performClick();
		assertTrue(album.isEditMode());
		// Cell 1 is ids[1], the older picture; after the delete only ids[0] is left on the server,
		// in the list, the grid and the DAO cache, and edit mode ends.
		tapCell(album, 1);
		assertTrue(album.findViewById(R.id.delImg).isEnabled());
		album.findViewById(R.id.delImg).performClick();
		awaitList(1);
		assertEquals(Collections.singleton(ids[0]), serverIds());
		assertEquals(ids[0], CloudImageItemActivity.cloudImages.get(0).cloudId);
		assertEquals(1, ((GridView) album.findViewById(R.id.gv_image_album)).getAdapter().getCount());
		List<CloudItem> cached = ImageCloudDao.getInstance(album).getAllItems();
		ImageCloudDao.getInstance(album).close();
		assertEquals(1, cached.size());
		assertEquals(ids[0], cached.get(0).cloudId);
		assertFalse(album.isEditMode());
	}

	@Test
	public void expiredCloudTokenRejectsTheDeleteAndShowsConnectFailed() throws Exception {
		int[] ids = albumOfTwo();
		CloudImageItemActivity album = openAlbum();
		awaitList(2);
		// Invalidates on the stub the token saved at sign-in, so the delete call is rejected.
		StubServer.expireToken(CloudKit.pref("token"));
		album.findViewById(R.id.tv_delete_count).performClick();
		tapCell(album, 0);
		album.findViewById(R.id.delImg).performClick();
		await("connect-failed dialog", () -> ShadowDialog.getLatestDialog() instanceof UploadFailDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt);
		assertEquals(album.getString(R.string.connect_failed), text.getText().toString());
		// The rejected delete leaves two pictures in both the list and the server.
		assertEquals(2, CloudImageItemActivity.cloudImages.size());
		assertEquals(new HashSet<Integer>(Arrays.asList(ids[0], ids[1])), serverIds());
	}

	@Test
	public void emptyCloudFolderShowsNoSourceAndNoSelect() throws Exception {
		CloudKit.signIn();
		CloudImageItemActivity album = openAlbum();
		awaitList(0);
		assertEquals(View.VISIBLE, album.findViewById(R.id.noSource).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.gv_image_album).getVisibility());
		// With nothing listed, the select control is disabled.
		assertFalse(album.findViewById(R.id.tv_delete_count).isEnabled());
	}
}
