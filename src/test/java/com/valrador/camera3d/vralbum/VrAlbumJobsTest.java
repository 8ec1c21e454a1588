/*
 * Robolectric tests for the VR album screens, driven by key events as a headset controller drives
 * them. Every screen draws each tile twice, vrItem1x for one eye and vrItem2x for the other, and
 * big() tells which tile carries the enlarged selection layout. VrKit opens the screens, writes
 * stereo test images and waits on async loads; StubServer supplies the remote album lists, dates
 * and uploaders. Several tests clear the active network to reach the offline branches. Advancing
 * the ShadowLooper clock drives the second-by-second countdowns.
 */
package com.valrador.camera3d.vralbum;

import static com.valrador.camera3d.vralbum.VrKit.album;
import static com.valrador.camera3d.vralbum.VrKit.next;
import static com.valrador.camera3d.vralbum.VrKit.openAlbum;
import static com.valrador.camera3d.vralbum.VrKit.press;
import static com.valrador.camera3d.vralbum.VrKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrador.camera3d.HomesKit;
import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The unchecked warnings come from casting the IMG_LIST serializable extra to
 * List<StereoImageItem>; native graphics mode runs real bitmap code for the generated images.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrAlbumJobsTest {

	@Before
	public void setUp() throws Exception {
		// Reset before each test so a remote album loaded by one test leaves no state behind for
		// the next.
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void albumDialogCentreOpensGuideWhichCountsDownToAlbum() {
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		// a controller connects: the dialog then tells to put the phone in the headset
		home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
		// The connection broadcast is delivered on the main looper; idling it lets the home's
		// receiver switch the dialog to the headset hint before the album button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.vrAlbum).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(HomesKit.texts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.vr_guide_port_hint)));
		// A center key on the dialog both dismisses it and starts the guide; next() returns that
		// intent so the guide can be built from it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(dialog.isShowing());
		Intent guideIntent = next(home, VRGuideOperateActivity.class);

		VRGuideOperateActivity guide = Robolectric.buildActivity(VRGuideOperateActivity.class, guideIntent).setup().get();
		press(guide, KeyEvent.KEYCODE_DPAD_CENTER);
		TextView hint = guide.findViewById(R.id.textView);
		// Center starts a 3-2-1 countdown. The hint shows 3 at once and drops by one for each
		// second the main looper clock advances. After the third second the album is started and
		// the guide finishes.
		assertEquals(guide.getString(R.string.vr_input_phone, 3), hint.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(guide.getString(R.string.vr_input_phone, 2), hint.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(guide.getString(R.string.vr_input_phone, 1), hint.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		next(guide, VRAlbumActivity.class);
		assertTrue(guide.isFinishing());
	}

	/**
	 * Tiles vrItem1n and vrItem2n are the same position for each eye, so callers check both to
	 * prove that the selection moved on both sides.
	 */
	private static boolean big(Activity a, int tile) {
		return a.findViewById(tile).findViewById(R.id.bigImage_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void albumArrowsMoveTheBigTileOnBothEyesAndCentreOpensTheAlbum() {
		VRAlbumActivity album = album();
		assertTrue(big(album, R.id.vrItem11) && big(album, R.id.vrItem21));
		// Tiles 1, 2 and 3 open the local, recommended and appreciated albums; the choice reaches
		// VRAlbumItemActivity as albumType.
		press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertFalse(big(album, R.id.vrItem11) || big(album, R.id.vrItem21));
		assertTrue(big(album, R.id.vrItem12) && big(album, R.id.vrItem22));
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(VRAlbumActivity.ALBUM_RECOMMEND, next(album, VRAlbumItemActivity.class).getIntExtra("albumType", 0));
		press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(big(album, R.id.vrItem13) && big(album, R.id.vrItem23));
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(VRAlbumActivity.ALBUM_APPRECIATE, next(album, VRAlbumItemActivity.class).getIntExtra("albumType", 0));
		// Three lefts from tile 3: two reach tile 1, and the assertion below shows that the third
		// leaves the selection on the first tile.
		for (int i = 0; i < 3; i++) {
			press(album, KeyEvent.KEYCODE_DPAD_LEFT);
		}
		assertTrue(big(album, R.id.vrItem11) && big(album, R.id.vrItem21));
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(VRAlbumActivity.ALBUM_LOCAL, next(album, VRAlbumItemActivity.class).getIntExtra("albumType", 0));
	}

	@Test
	public void offlineRemoteAlbumShowsTheToastForTwoSecondsButLocalStillOpens() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the remote tile refuses to open, while the local tile below
		// still opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		final VRAlbumActivity album = album();
		press(album, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(shadowOf(album).getNextStartedActivity());
		assertEquals(View.VISIBLE, album.findViewById(R.id.toastText_left).getVisibility());
		assertEquals(View.VISIBLE, album.findViewById(R.id.toastText_right).getVisibility());
		// The in-VR toast is two TextViews, one per eye; both hide again on their own, so the test
		// polls until each is GONE.
		VrKit.await(() -> album.findViewById(R.id.toastText_left).getVisibility() == View.GONE
				&& album.findViewById(R.id.toastText_right).getVisibility() == View.GONE);
		press(album, KeyEvent.KEYCODE_DPAD_LEFT);
		press(album, KeyEvent.KEYCODE_DPAD_CENTER);
		next(album, VRAlbumItemActivity.class);
	}

	@Test
	public void albumBackConfirmedInTheMenuShowsTheWarningCountdownThenCloses() {
		VRAlbumActivity album = album();
		// Back does not close the album; it opens VRMenuActivity, and confirmMenu picks the back
		// entry there.
		press(album, KeyEvent.KEYCODE_BACK);
		assertFalse(album.isFinishing());
		VRMenuActivity menu = VrKit.confirmMenu(album, album.getString(R.string.vr_menu_back));
		assertTrue(menu.isFinishing());

		// After confirming, the warning shows on both sides and the tile table is hidden.
		assertEquals(View.VISIBLE, album.findViewById(R.id.backWarnLeft).getVisibility());
		assertEquals(View.VISIBLE, album.findViewById(R.id.backWarnRightImg).getVisibility());
		assertEquals(View.INVISIBLE, album.findViewById(R.id.table_left).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(album.getString(R.string.vr_back_warnig_new, 3), ((TextView) album.findViewById(R.id.backWarnRight)).getText().toString());
		assertFalse(album.isFinishing());
		// One second in, the right text reads 3 and the album is still open; after four seconds
		// more it has finished, so the close lands between the first and the fifth second.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(album.isFinishing());
	}


	@Test
	public void localAlbumShowsSixPerEyeArrowsMoveSelectionAndCounterCentreOpensTheImage() throws Exception {
		// Empties the local album so only the eight files written below are counted.
		VrKit.clearAlbum();
		File[] files = new File[8];
		for (int i = 0; i < 8; i++) {
			// The last argument, 1,000,000 × (i + 1), grows with i; the list sent on opening is in
			// reverse order of it.
			files[i] = VrKit.jps("p" + i, Color.RED, Color.BLUE, 1000000L * (i + 1));
		}
		VRAlbumItemActivity items = openAlbum(0);
		// The counter reads position / total on both eyes; the first window holds six tiles per
		// eye, so with eight files tile 6 is filled.
		assertEquals("1 / 8", text(items, R.id.numLeft));
		assertEquals("1 / 8", text(items, R.id.numRight));
		assertTrue(big(items, R.id.vrItem11) && big(items, R.id.vrItem21));
		assertEquals(View.VISIBLE, items.findViewById(R.id.vrItem16).findViewById(R.id.smallImage).getVisibility());
		assertEquals(View.VISIBLE, items.findViewById(R.id.vrItem26).findViewById(R.id.smallImage).getVisibility());
		press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("2 / 8", text(items, R.id.numRight));
		assertTrue(big(items, R.id.vrItem12) && big(items, R.id.vrItem22));
		assertFalse(big(items, R.id.vrItem11) || big(items, R.id.vrItem21));
		// Rows are three tiles wide: down from tile 2, picture 2, selects tile 5, picture 5.
		press(items, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("5 / 8", text(items, R.id.numLeft));
		assertTrue(big(items, R.id.vrItem15) && big(items, R.id.vrItem25));
		press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		// past the last tile the window scrolls one row: the 7th picture on the lower row
		assertEquals("7 / 8", text(items, R.id.numLeft));
		// Right, right from picture 5 on tile 5 reaches picture 6 on tile 6, then scrolls: the top
		// row now holds pictures 4 to 6, so picture 7 is tile 4.
		assertTrue(big(items, R.id.vrItem14) && big(items, R.id.vrItem24));
		press(items, KeyEvent.KEYCODE_DPAD_CENTER);
		ShadowActivity.IntentForResult open = shadowOf(items).getNextStartedActivityForResult();
		assertEquals(VrImageSelectionActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(6, open.intent.getIntExtra("IMG_INDEX", -1));
		assertEquals(VRAlbumActivity.ALBUM_LOCAL, open.intent.getIntExtra("albumType", 0));
		List<StereoImageItem> list = (List<StereoImageItem>) open.intent.getSerializableExtra("IMG_LIST");
		assertEquals(8, list.size());
		assertEquals("file://" + files[1].getAbsolutePath(), list.get(6).imagePath);
	}

	@Test
	public void remoteAlbumsListTheServersImagesWithUploaders() throws Exception {
		final VRAlbumItemActivity items = openAlbum(1);
		// Remote lists load asynchronously from the stub server, so the test waits until the
		// counter shows both entries.
		VrKit.await(() -> text(items, R.id.numLeft).equals("1 / 2"));
		TextView uploader = items.findViewById(R.id.vrItem11).findViewById(R.id.uploader_name);
		assertEquals("Lin", uploader.getText().toString());
		assertEquals(View.VISIBLE, uploader.getVisibility());
		press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("2 / 2", text(items, R.id.numRight));
		assertEquals("Kai", ((TextView) items.findViewById(R.id.vrItem22).findViewById(R.id.uploader_name)).getText().toString());
		press(items, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent open = shadowOf(items).getNextStartedActivityForResult().intent;
		assertEquals(1, open.getIntExtra("IMG_INDEX", -1));
		List<StereoImageItem> list = (List<StereoImageItem>) open.getSerializableExtra("IMG_LIST");
		assertTrue(list.get(1).imagePath, list.get(1).imagePath.startsWith("http://files.example/"));
		// the appreciated album is the server's first entry
		final VRAlbumItemActivity enjoy = openAlbum(2);
		VrKit.await(() -> text(enjoy, R.id.numLeft).equals("1 / 3"));
	}

	@Test
	public void emptyLocalAlbumSaysNoPicturesAndArrowsDoNothing() {
		VrKit.clearAlbum();
		VRAlbumItemActivity items = openAlbum(0);
		// With no pictures, both counters show the no-image text instead of a position, arrows
		// change nothing, and no tile is selected.
		assertEquals(items.getString(R.string.vr_no_image_source), text(items, R.id.numLeft));
		press(items, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(items, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(items.getString(R.string.vr_no_image_source), text(items, R.id.numRight));
		assertFalse(big(items, R.id.vrItem11) || big(items, R.id.vrItem12));
	}

	@Test
	public void cloudAlbumFromTheHomeShowsCountsAndNewBadgesAndRowsOpenTheGrid() throws Exception {
		// Two local files make the local count 2; the remote counts come from the stub server.
		VrKit.clearAlbum();
		VrKit.jps("a", Color.RED, Color.BLUE, 1000000L);
		VrKit.jps("b", Color.RED, Color.BLUE, 2000000L);
		final VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		// the home marks the album button "new" from the same server dates
		VrKit.await(() -> home.findViewById(R.id.album_new).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.album).performClick();
		// The home's click only records an intent; the cloud screen is built from it with a
		// controller so it can be paused and resumed later.
		ActivityController<VRCloudAlbumActivity> controller = Robolectric.buildActivity(VRCloudAlbumActivity.class,
				next(home, VRCloudAlbumActivity.class)).setup();
		final VRCloudAlbumActivity cloud = controller.get();
		assertEquals(cloud.getString(R.string.local_album_title, 2), text(cloud, R.id.local_album_title));
		// The local title is set at once; the remote titles appear only after the server answers,
		// hence the wait.
		VrKit.await(() -> text(cloud, R.id.enjoy_album_title).equals(cloud.getString(R.string.enjoy_album_title, 3)));
		assertEquals(cloud.getString(R.string.original_album_title, 2), text(cloud, R.id.original_album_title));
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.original_new).getVisibility());
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.enjoy_new).getVisibility());

		cloud.findViewById(R.id.original_album).performClick();
		Intent grid = next(cloud, ImageItemActivity.class);
		assertEquals("http://albums.example/v1/albums/2002", grid.getStringExtra("url"));
		assertTrue(grid.getBooleanExtra("start_in_3d_album", false));
		// On returning from the opened row, resume clears that row's new badge, while the row not
		// opened keeps its badge.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, cloud.findViewById(R.id.original_new).getVisibility());
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.enjoy_new).getVisibility());
		final ImageItemActivity remote = Robolectric.buildActivity(ImageItemActivity.class, grid).setup().get();
		// The grid built from the remote url loads its two entries asynchronously.
		VrKit.await(() -> ((GridView) remote.findViewById(R.id.gv_image_album)).getAdapter().getCount() == 2);

		cloud.findViewById(R.id.enjoy_album).performClick();
		assertEquals("http://albums.example/v1/albums/2001", next(cloud, ImageItemActivity.class).getStringExtra("url"));
		cloud.findViewById(R.id.local_album).performClick();
		// The local row opens the same grid screen without a url extra.
		assertNull(next(cloud, ImageItemActivity.class).getStringExtra("url"));
		cloud.findViewById(R.id.back_area).performClick();
		assertTrue(cloud.isFinishing());
	}

	@Test
	public void offlineCloudAlbumRowsToastInsteadOfOpening() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		VRCloudAlbumActivity cloud = Robolectric.buildActivity(VRCloudAlbumActivity.class).setup().get();
		cloud.findViewById(R.id.original_album).performClick();
		assertNull(shadowOf(cloud).getNextStartedActivity());
		// Offline, the remote row starts nothing and shows this literal toast text, not a string
		// resource.
		assertEquals("相册为空，您可能没有连网络！", ShadowToast.getTextOfLatestToast());
	}
}
