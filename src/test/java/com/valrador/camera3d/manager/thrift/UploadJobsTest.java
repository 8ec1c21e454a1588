/*
 * Uploads local 3D pictures to the test account's cloud folder on the StubServer and checks what
 * arrives there and how the outcome is reported. setUp resets the cloud state through CloudKit,
 * empties FileUtils.DEFAULT_DIR and writes two JPS copies of seed images, with night.jps newer
 * than lake.jps. Batch uploads go through the 3D album in select mode with every cell picked.
 * Single uploads go through the preview of the newest picture, opened with the 3D capability
 * property set. The tests wait on the main looper until an UploadFailDialog shows or an activity
 * is started, then read the server's listing.
 */
package com.valrador.camera3d.manager.thrift;

import static com.valrador.camera3d.manager.thrift.CloudKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.StereoPreviewActivity;
import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Upload from the gallery's bottom bar (UploadManager, UploadTask, UploadFailActivity). */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	/**
	 * first is lake.jps and second is night.jps; some tests delete second to make its upload fail.
	 */
	private File first;
	private File second;

	@Before
	public void setUp() throws Exception {
		CloudKit.setUp();
		File dir = new File(FileUtils.DEFAULT_DIR);
		dir.mkdirs();
		// mkdirs runs first, so listFiles has a directory to list; the album must see only the two
		// files written below.
		for (File old : dir.listFiles()) { // left by earlier tests in this JVM
			old.delete();
		}
		// Ages of 2000 and 1000 ms make night.jps the newer file, so it is cell 0 in the album.
		first = stereo(dir, "lake.jps", "album_lake.jpg", 2000);
		second = stereo(dir, "night.jps", "album_night.jpg", 1000);
	}

	@After
	public void tearDown() {
		// The 3D property set by openPreview is cleared so it does not reach later tests in the
		// JVM.
		System.clearProperty("s3dvr.capability");
	}

	private static File stereo(File dir, String name, String seed, long age) throws Exception {
		// Copies the seed image byte for byte and backdates its modification time by age
		// milliseconds; only the relative ages matter.
		File f = new File(dir, name);
		Files.write(f.toPath(), Files.readAllBytes(Paths.get("stubs/server/data/images", seed)));
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	/** The 3D album as the album picker opens it, in select mode with every picture picked. */
	private static ImageItemActivity selectAll() {
		// Taps tv_select to enter select mode, then the item_grid_layout of each laid-out cell,
		// which here covers both pictures.
		ImageItemActivity album = CloudKit.stereoAlbum();
		album.findViewById(R.id.tv_select).performClick();
		GridView grid = (GridView) album.findViewById(R.id.gv_image_album);
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).findViewById(R.id.item_grid_layout).performClick();
		}
		return album;
	}

	private static List<String> uploadedNames() {
		// Collects the fileName of each file the server holds for the test account, in the
		// server's order.
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> f : StubServer.cloudFiles(CloudKit.ACCOUNT)) {
			names.add((String) f.get("fileName"));
		}
		return names;
	}

	private static String dialogText(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialog_txt)).getText().toString();
	}

	private static boolean resultDialog() {
		// True once the latest dialog is a showing UploadFailDialog; success, upload failure and
		// connection failure are all reported in that dialog type.
		return ShadowDialog.getLatestDialog() instanceof UploadFailDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void uploadSendsEachPickedPictureAndShowsSuccess() throws Exception {
		CloudKit.signIn();
		ImageItemActivity album = selectAll();
		album.findViewById(R.id.upload).performClick();
		await("upload result", UploadJobsTest::resultDialog);
		assertEquals(album.getString(R.string.upload_success), dialogText(ShadowDialog.getLatestDialog()));
		List<String> names = uploadedNames();
		// Both files arrive, and lake.jps's stored size equals its local length.
		assertEquals(2, names.size());
		assertTrue(names.contains("lake.jps") && names.contains("night.jps"));
		assertEquals(first.length(), ((Number) StubServer.cloudFiles(CloudKit.ACCOUNT).get(names.indexOf("lake.jps")).get("size")).longValue());
	}

	@Test
	public void notSignedInUploadLogsInFirst() throws Exception {
		ImageItemActivity album = selectAll();
		// Without a sign-in, the upload starts the login screen first, and logging in there
		// carries on with the upload without another tap.
		album.findViewById(R.id.upload).performClick();
		CloudKit.login(CloudKit.next(album, com.valrador.loginsdk.activity.LoginActivity.class));
		await("upload result", UploadJobsTest::resultDialog);
		assertEquals(2, uploadedNames().size());
	}

	@Test
	public void failedFileIsTheOnlyOneListedInUploadFail() throws Exception {
		CloudKit.signIn();
		ImageItemActivity album = selectAll();
		// Deleting night.jps after it was picked makes only its upload fail, while lake.jps still
		// goes through.
		assertTrue(second.delete());
		album.findViewById(R.id.upload).performClick();
		// A failed file in a batch leads to a started activity rather than the result dialog, so
		// the wait is on the next started intent.
		await("fail screen", () -> shadowOf(album).peekNextStartedActivity() != null);
		assertEquals(List.of("lake.jps"), uploadedNames());
		Intent intent = shadowOf(album).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<ItemInfo> failed = (List<ItemInfo>) intent.getSerializableExtra("stereolist");
		// stereolist holds only the failed ItemInfo entry, with night.jps's absolute path.
		assertEquals(1, failed.size());
		assertEquals(second.getAbsolutePath(), failed.get(0).getPath());
		UploadFailActivity fail = Robolectric.buildActivity(UploadFailActivity.class, intent).setup().get();
		GridView grid = (GridView) fail.findViewById(R.id.lv_image_upload_fail);
		assertEquals(1, grid.getAdapter().getCount());
		TextView name = (TextView) grid.getChildAt(0).findViewById(R.id.image_name_tv);
		assertNotNull(name);
		assertEquals("night.jps", name.getText().toString());
		// cancel_tv closes the fail screen.
		fail.findViewById(R.id.cancel_tv).performClick();
		assertTrue(fail.isFinishing());
	}

	@Test
	public void offlineUploadShowsConnectFailed() throws Exception {
		CloudKit.signIn();
		ImageItemActivity album = selectAll();
		// The device goes offline after selection but before the tap, so nothing reaches the
		// server and the dialog shows connect_failed.
		CloudKit.offline();
		album.findViewById(R.id.upload).performClick();
		await("connect-failed dialog", UploadJobsTest::resultDialog);
		assertEquals(album.getString(R.string.connect_failed), dialogText(ShadowDialog.getLatestDialog()));
		assertEquals(0, uploadedNames().size());
	}

	/** The 3D preview of the newest picture, opened from the 3D album on a 3D phone. */
	private static StereoPreviewActivity openPreview() throws Exception {
		// The 3D capability property is set after the album is built but before the cell click,
		// which opens StereoPreviewActivity; cell 0 is night.jps.
		ImageItemActivity album = CloudKit.stereoAlbum();
		// the 3D display stand-in's setting: a 3D phone
		System.setProperty("s3dvr.capability", "1");
		((GridView) album.findViewById(R.id.gv_image_album)).getChildAt(0).findViewById(R.id.item_grid_layout).performClick();
		return CloudKit.next(album, StereoPreviewActivity.class);
	}

	@Test
	public void singleUploadFromThe3dPreview() throws Exception {
		CloudKit.signIn();
		StereoPreviewActivity preview = openPreview();
		preview.findViewById(R.id.single_upload).performClick();
		await("upload result", UploadJobsTest::resultDialog);
		assertEquals(preview.getString(R.string.upload_success), dialogText(ShadowDialog.getLatestDialog()));
		// Only the previewed picture, night.jps, is sent.
		assertEquals(List.of("night.jps"), uploadedNames());
	}

	@Test
	public void singleUploadThatFailsSaysSo() throws Exception {
		CloudKit.signIn();
		StereoPreviewActivity preview = openPreview();
		// With the file deleted, the single upload reports upload_failed in the dialog and nothing
		// arrives on the server.
		assertTrue(second.delete());
		preview.findViewById(R.id.single_upload).performClick();
		await("upload result", UploadJobsTest::resultDialog);
		assertEquals(preview.getString(R.string.upload_failed), dialogText(ShadowDialog.getLatestDialog()));
		assertTrue(uploadedNames().isEmpty());
	}
}
