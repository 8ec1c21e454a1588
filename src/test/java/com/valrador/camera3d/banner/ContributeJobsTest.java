/*
 * Contributes a picture by three routes and checks what StubServer records. The routes are: from
 * an open topic's row via the picture source and album picker, from the 3D preview's popup menu,
 * and from a detail page reached without a picture. setUp resets CloudKit and the static
 * CurrentPicture.item and writes a sample picture into FileUtils.DEFAULT_DIR. submit expects the
 * screen to finish with the success toast, and onlySubmission expects exactly one submission whose
 * size fields match the upload it names.
 */
package com.valrador.camera3d.banner;

import static com.valrador.camera3d.manager.thrift.CloudKit.await;
import static com.valrador.camera3d.manager.thrift.CloudKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.manager.thrift.CloudKit;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Contributing a picture to a weekly topic. */
@RunWith(RobolectricTestRunner.class)
public class ContributeJobsTest {
	private File picture;

	@Before
	public void setUp() throws Exception {
		CloudKit.setUp();
		// This field is static, so it is cleared here to keep a picture chosen in an earlier test
		// from reaching this one.
		CurrentPicture.item = null;
		File dir = new File(FileUtils.DEFAULT_DIR);
		dir.mkdirs();
		// Copies topic_leaves.jpg's bytes under a .jps name; onlySubmission then expects the title
		// leaves.jps and the format jpeg.
		picture = new File(dir, "leaves.jps");
		Files.write(picture.toPath(), Files.readAllBytes(Paths.get("stubs/server/data/images/topic_leaves.jpg")));
	}

	/** Submits on the contribute screen and waits until it has closed. */
	private static void submit(ContributeActivity contribute) {
		contribute.findViewById(R.id.submit).performClick();
		// Finishing marks the upload and submission as done; the success toast must then be the
		// latest toast.
		await("submission", contribute::isFinishing);
		assertEquals(contribute.getString(R.string.recommend_succ), ShadowToast.getTextOfLatestToast());
	}

	/** The one submission the stand-in got, checked against the upload it names. */
	private static Map<String, Object> onlySubmission() {
		List<Map<String, Object>> all = StubServer.submissions();
		// Exactly one is required, so a repeated submission fails the test as surely as a missing
		// one.
		assertEquals(1, all.size());
		Map<String, Object> sub = all.get(0);
		// fileKey links the submission to its upload; width and height are compared as strings, so
		// 800 and "800" match.
		Map<String, Object> upload = StubServer.topicUpload((String) sub.get("fileKey"));
		assertNotNull(upload);
		assertEquals("leaves.jps", sub.get("title"));
		assertEquals(String.valueOf(upload.get("width")), String.valueOf(sub.get("width")));
		assertEquals(String.valueOf(upload.get("height")), String.valueOf(sub.get("height")));
		assertEquals("jpeg", sub.get("format"));
		return sub;
	}

	@Test
	public void contributeFromAnOpenTopicUploadsAndSubmits() throws Exception {
		PictureWeeklyActivity weekly = TopicsJobsTest.openWeekly();
		// the row's "contribute" label
		weekly.listView.getChildAt(1).findViewById(R.id.mType).performClick();
		ShadowLooper.idleMainLooper();
		// Row 1 is the first topic, since the header is row 0; the idle lets the click's activity
		// start be recorded before next looks for it.
		PictureFromActivity from = next(weekly, PictureFromActivity.class);
		// The 3D source button must finish the source screen, and the next screen started must be
		// the album picker.
		from.findViewById(R.id.time_3d).performClick();
		assertTrue(from.isFinishing());
		ImageItemActivity picker = next(from, ImageItemActivity.class);
		((GridView) picker.findViewById(R.id.gv_image_album)).getChildAt(0).findViewById(R.id.item_grid_layout).performClick();
		assertTrue(picker.isFinishing());
		ContributeActivity contribute = next(picker, ContributeActivity.class);
		// The picked file's path is handed on as recommendUrl.
		assertEquals(picture.getAbsolutePath(), contribute.recommendUrl);
		submit(contribute);
		Map<String, Object> sub = onlySubmission();
		// The submission carries the first topic's id, matching row 1 tapped above.
		assertEquals(weekly.pictures.get(0).getItemId(), sub.get("topicId"));
	}

	@Test
	public void contributeFromThe3dPreviewMenu() throws Exception {
		ImageItemActivity album = CloudKit.stereoAlbum();
		((GridView) album.findViewById(R.id.gv_image_album)).getChildAt(0).findViewById(R.id.item_grid_layout).performClick();
		StereoPreview2Activity preview = next(album, StereoPreview2Activity.class);
		preview.findViewById(R.id.edit).performClick();
		// The edit button shows a popup; its upload item is triggered directly, as a tap on it
		// would be.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		menu.getMenu().performIdentifierAction(R.id.menu_upload, 0);
		ContributeActivity contribute = next(preview, ContributeActivity.class);
		submit(contribute);
		// Reached without a topic, the submission's topicId is the empty string.
		assertEquals("", onlySubmission().get("topicId"));
	}

	@Test
	public void submitWithoutAPictureAsksForOne() throws Exception {
		PictureWeeklyActivity weekly = TopicsJobsTest.openWeekly();
		// Position 1 is the first topic, after the header; the view passed is null and the id 0.
		weekly.listView.performItemClick(null, 1, 0);
		Intent detailIntent = shadowOf(weekly).getNextStartedActivity();
		ActivityController<RecommendDetailActivity> detail = Robolectric.buildActivity(RecommendDetailActivity.class, detailIntent).setup();
		// a new intent without a picture reaches the detail page, which opens the contribute screen
		detail.newIntent(new Intent());
		ContributeActivity contribute = next(detail.get(), ContributeActivity.class);
		assertNull(contribute.recommendUrl);
		contribute.findViewById(R.id.submit).performClick();
		// Without a picture, submit only shows the no_choice_picture toast, and the server records
		// nothing.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(contribute.getString(R.string.no_choice_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.submissions().isEmpty());
	}
}
