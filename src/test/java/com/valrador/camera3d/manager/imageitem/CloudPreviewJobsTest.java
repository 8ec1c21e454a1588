/*
 * Opens the cloud album on three uploaded pictures and taps the second. It then checks the 2D
 * preview, paged by swipe, and the 3D preview, paged by buttons. Each test deletes the shown
 * picture and compares the album list, the stub server and the DAO cache. Whether the album opens
 * the 2D or the 3D preview follows the s3dvr.capability system property: the stereo test sets it,
 * and tearDown clears it so later tests run as a 2D phone.
 */
package com.valrador.camera3d.manager.imageitem;

import static com.valrador.camera3d.manager.thrift.CloudKit.await;
import static com.valrador.camera3d.manager.thrift.CloudKit.cloudFile;
import static com.valrador.camera3d.manager.thrift.CloudKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.TextView;

import com.valrador.camera3d.manager.thrift.CloudItem;
import com.valrador.camera3d.manager.thrift.CloudKit;
import com.valrador.camera3d.manager.thrift.ImageCloudDao;
import com.valrador.camera3d.manager.thrift.StereoImageItem;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** The cloud previews, 2D (CloudPreviewActivity) and 3D (CloudStereoPreviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class CloudPreviewJobsTest {
	private int[] ids;

	@Before
	public void setUp() throws Exception {
		CloudKit.setUp();
		CloudImageItemActivity.cloudImages = null;
		CloudKit.signIn();
		int a = cloudFile("album_lake.jpg");
		int b = cloudFile("album_night.jpg");
		int c = cloudFile("album_flower.jpg");
		// Uploaded a, b, c, so the newest-first album shows c, b, a; ids keeps that order, which
		// makes ids[1] the tapped picture.
		ids = new int[] { c, b, a };
	}

	@After
	public void tearDown() {
		System.clearProperty("s3dvr.capability");
	}

	/** Opens the cloud album from the home and taps its second picture. */
	private static CloudImageItemActivity tapSecond() {
		CloudImageItemActivity album = CloudAlbumJobsTest.openAlbum();
		CloudAlbumJobsTest.awaitList(3);
		CloudAlbumJobsTest.tapCell(album, 1);
		return album;
	}

	private static String position(Activity preview) {
		return ((TextView) preview.findViewById(R.id.selectPosition)).getText().toString();
	}

	/** A finger drag from right to left across the gallery, to the next picture. */
	private static void swipeLeft(Gallery g) {
		// The drag runs from 90% to 10% of the width in ten steps of 8%; the looper then runs two
		// seconds so the gallery settles and updates its position label.
		int w = g.getWidth();
		int y = g.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
		}
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Kept as a list, so the order left on the server is checked too.
	 */
	private static List<Integer> serverIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (Map<String, Object> f : StubServer.cloudFiles(CloudKit.ACCOUNT)) {
			list.add(((Number) f.get("id")).intValue());
		}
		return list;
	}

	private static List<Integer> listedIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (StereoImageItem item : CloudImageItemActivity.cloudImages) {
			list.add(item.cloudId);
		}
		return list;
	}

	private static List<Integer> cachedIds(Activity a) {
		List<Integer> list = new ArrayList<Integer>();
		for (CloudItem item : ImageCloudDao.getInstance(a).getAllItems()) {
			list.add(item.cloudId);
		}
		ImageCloudDao.getInstance(a).close();
		return list;
	}

	@Test
	public void flatPreviewPagesOnAndDeletesTheShownPicture() throws Exception {
		CloudPreviewActivity preview = next(tapSecond(), CloudPreviewActivity.class);
		assertEquals("2/3", position(preview));
		swipeLeft((Gallery) preview.findViewById(R.id.mGallery));
		// One swipe reaches the last picture, ids[2], which is the one deleted next.
		assertEquals("3/3", position(preview));
		preview.findViewById(R.id.delImg).performClick();
		await("delete", () -> CloudImageItemActivity.cloudImages.size() == 2);
		assertEquals(List.of(ids[0], ids[1]), listedIds());
		assertEquals(List.of(ids[0], ids[1]), serverIds());
		assertFalse(cachedIds(preview).contains(ids[2]));
	}

	@Test
	public void stereoPreviewOnA3dPhonePagesAndDeletes() throws Exception {
		// the 3D display stand-in's setting: a 3D phone
		System.setProperty("s3dvr.capability", "1");
		CloudImageItemActivity album = tapSecond();
		CloudStereoPreviewActivity preview = next(album, CloudStereoPreviewActivity.class);
		assertEquals("2/3", position(preview));
		preview.findViewById(R.id.nextBtn).performClick();
		assertEquals("3/3", position(preview));
		preview.findViewById(R.id.nextBtn).performClick();
		// Next on the last picture stays at 3/3.
		assertEquals("3/3", position(preview));
		preview.findViewById(R.id.preBtn).performClick();
		assertEquals("2/3", position(preview));
		preview.findViewById(R.id.delImg).performClick();
		await("delete", () -> CloudImageItemActivity.cloudImages.size() == 2);
		// Deleting ids[1] leaves ids[0] and ids[2], and the label becomes 2/2 as the following
		// picture takes the deleted one's place.
		assertEquals(List.of(ids[0], ids[2]), listedIds());
		assertEquals(List.of(ids[0], ids[2]), serverIds());
		assertFalse(cachedIds(preview).contains(ids[1]));
		assertEquals("2/2", position(preview));
	}
}
