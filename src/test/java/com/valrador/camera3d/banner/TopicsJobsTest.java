/*
 * Exercises the weekly topics screen: paging the list, a failed request and its retry, an open
 * topic's detail page and a finished topic's sample page. By these tests' checks, the server's
 * first page holds 10 topics and the second holds 2. setUp resets CloudKit, CurrentPicture and two
 * static tap times. tearDown clears the proxy settings that the failure tests use to make requests
 * fail. The package-visible helpers open screens, drag the list and simulate the topic page's
 * script; ContributeJobsTest also uses openWeekly.
 */
package com.valrador.camera3d.banner;

import static com.valrador.camera3d.manager.thrift.CloudKit.await;
import static com.valrador.camera3d.manager.thrift.CloudKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.thrift.CloudKit;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** The weekly topics, a topic's detail page, a finished topic's page. */
@RunWith(RobolectricTestRunner.class)
public class TopicsJobsTest {

	@Before
	public void setUp() throws Exception {
		CloudKit.setUp();
		CurrentPicture.item = null;
		// These static tap times are reset so that a tap here is not ignored as falling within 600
		// ms of one from a previous test.
		RecommendDetailActivity.lastClickTime = 0L;
		DelicatePictureActivity.lastClickTime = 0L;
	}

	@After
	public void tearDown() {
		// The failure tests also call this mid-test so their retry reaches the server; as @After
		// it keeps the proxy from leaking into later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static PictureWeeklyActivity openWeekly() {
		MainActivity home = CloudKit.home();
		home.findViewById(R.id.banner).performClick();
		PictureWeeklyActivity weekly = next(home, PictureWeeklyActivity.class);
		// The first page holds 10 topics; with the header, the list then has 11 rows.
		await("first page", () -> weekly.pictures.size() == 10);
		return weekly;
	}

	/** Taps the topic row at this index of the list (the list's header row comes first). */
	static RecommendDetailActivity openTopic(PictureWeeklyActivity weekly, int index) {
		// index + 1 skips the header row; the view passed is null and the id 0.
		weekly.listView.performItemClick(null, index + 1, 0);
		return next(weekly, RecommendDetailActivity.class);
	}

	/** A finger drag upwards over the list. */
	static void dragUp(View v) {
		// Drags from 90 % to 10 % of the height in ten 8 % steps 10 ms apart; for h = 1000 that
		// gives y = 900, 820, …, 100, then a lift at 120 ms. The 1 s idle lets scrolling and any
		// page request it triggers run.
		int x = v.getWidth() / 2;
		int h = v.getHeight();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (0.9f - 0.08f * i), 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, h * 0.1f, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** What the topic page's script does on a tap: hands the picture's URL to jsObj, off the UI thread. */
	static void pageSelects(WebView webView, String url) throws Exception {
		// ShadowWebView returns the object added under the name jsObj, and onImageSelected is
		// found on it by reflection. The call runs on a new thread that is joined, so it has
		// returned before the caller idles the main looper for the work it posted.
		Object bridge = shadowOf(webView).getJavascriptInterface("jsObj");
		Method m = bridge.getClass().getMethod("onImageSelected", String.class);
		Thread t = new Thread(() -> {
			try {
				m.invoke(bridge, url);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		t.join();
	}

	/** Waits until the image loader has put the picture into the view. */
	static void awaitShown(ImageView view) {
		// Polls until the loader holds no pending URI for the view.
		await("preview image", () -> ImageLoader.getInstance().getLoadingUriForView(view) == null);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void weeklyTopicsListRowsAndLoadTheNextPageAtTheEnd() throws Exception {
		PictureWeeklyActivity weekly = openWeekly();
		assertEquals("Autumn leaves", weekly.pictures.get(0).getTitle());
		assertEquals(11, weekly.listView.getCount());
		dragUp(weekly.pullListView); // scrolls to the last row
		dragUp(weekly.pullListView); // pulls up at the end
		// The second page adds two topics, giving 12 topics and 13 rows with the header.
		await("second page", () -> weekly.pictures.size() == 12);
		assertEquals("First frost", weekly.pictures.get(11).getTitle());
		assertEquals(13, weekly.listView.getCount());
	}

	@Test
	public void pagePastTheEndIsEmptyAndKeepsTheList() throws Exception {
		PictureWeeklyActivity weekly = openWeekly();
		// Three drags with pauses go past the last page. The await needs start at 20 while there
		// are still 12 topics, and a further idle shows that no rows arrive late.
		for (int i = 0; i < 3; i++) {
			dragUp(weekly.pullListView);
			Thread.sleep(200);
		}
		await("pages", () -> weekly.start == 20 && weekly.pictures.size() == 12);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(12, weekly.pictures.size());
		assertEquals(13, weekly.listView.getCount());
	}

	@Test
	public void failedRequestShowsTheRetryViewAndRetryLoads() throws Exception {
		// the topics server cannot be reached
		System.setProperty("http.proxyHost", "127.0.0.1");
		// HttpURLConnection reads these properties, so requests are sent to port 9 on this machine
		// instead of to the server.
		System.setProperty("http.proxyPort", "9");
		MainActivity home = CloudKit.home();
		home.findViewById(R.id.banner).performClick();
		PictureWeeklyActivity weekly = next(home, PictureWeeklyActivity.class);
		await("retry view", () -> weekly.networkError.isShowing());
		// The retry view sits as the first child of the list's parent layout; a single child after
		// the retry shows that it was removed.
		LinearLayout box = (LinearLayout) weekly.pullListView.getParent();
		View retry = box.getChildAt(0).findViewById(R.id.retryBtn);
		assertNotNull(retry);
		assertEquals(weekly.getString(R.string.network_error), toast());
		// Clears the proxy before the retry so its request can succeed.
		tearDown();
		retry.performClick();
		await("rows after retry", () -> weekly.pictures.size() == 10);
		assertEquals(1, box.getChildCount());
	}

	@Test
	public void retryAfterALaterPageFailsLoadsThatPage() throws Exception {
		PictureWeeklyActivity weekly = openWeekly();
		// Set only after the first page has loaded, so it is the second-page request that fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		dragUp(weekly.pullListView);
		dragUp(weekly.pullListView);
		await("retry view", () -> weekly.networkError.isShowing());
		tearDown();
		((LinearLayout) weekly.pullListView.getParent()).getChildAt(0).findViewById(R.id.retryBtn).performClick();
		// Waits for at least 12 topics, then idles and requires exactly 12, so the retry adds the
		// second page once and does not add the first page again.
		await("rows after retry", () -> weekly.pictures.size() >= 12);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(12, weekly.pictures.size());
		assertEquals("First frost", weekly.pictures.get(11).getTitle());
	}

	@Test
	public void topicDetailPreviewsSavesAndCommitsToThePictureSource() throws Exception {
		PictureWeeklyActivity weekly = openWeekly();
		RecommendDetailActivity detail = openTopic(weekly, 0);
		PictureItem topic = weekly.pictures.get(0);
		// The detail page loads the topic's content URL in its WebView, and an open topic's button
		// reads want_recommend.
		assertEquals(topic.getContentUrl(), shadowOf(detail.webView).getLastLoadedUrl());
		Button commit = (Button) detail.findViewById(R.id.commit);
		assertEquals(detail.getString(R.string.want_recommend), commit.getText().toString());

		// Simulates a tap in the page; the idle then runs the UI work it posted, which shows the
		// preview.
		pageSelects(detail.webView, topic.getImageUrl());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, detail.previewLayout.getVisibility());
		awaitShown(detail.previewImg);
		File saved = new File(FileUtils.saveDir, "topic_leaves.jpg");
		// Deleted first so the save writes the file rather than finding one left by an earlier
		// run.
		saved.delete();
		detail.findViewById(R.id.savePic).performClick();
		// The success toast is formatted with the absolute path; the file_exists toast below uses
		// getPath.
		await("saved", () -> String.format(detail.getString(R.string.save_succ), saved.getAbsolutePath()).equals(toast()));
		assertTrue(saved.length() > 0);
		detail.findViewById(R.id.savePic).performClick();
		assertEquals(String.format(detail.getString(R.string.file_exists), saved.getPath()), toast());

		// On an open topic, commit leads to the picture source screen.
		commit.performClick();
		next(detail, PictureFromActivity.class);
	}

	@Test
	public void finishedTopicOpensItsSamplePageWithoutCommit() throws Exception {
		PictureWeeklyActivity weekly = openWeekly();
		int index = 4; // "City lights", finished
		// The test expects -2 days for this topic, and its detail button reads delicate_sample
		// instead of want_recommend.
		assertEquals(-2, weekly.pictures.get(index).getDaysBetween());
		RecommendDetailActivity detail = openTopic(weekly, index);
		Button commit = (Button) detail.findViewById(R.id.commit);
		assertEquals(detail.getString(R.string.delicate_sample), commit.getText().toString());
		commit.performClick();
		DelicatePictureActivity sample = next(detail, DelicatePictureActivity.class);
		assertEquals(weekly.pictures.get(index).getContentUrl(), shadowOf(sample.webView).getLastLoadedUrl());
		// The sample page has no commit button.
		assertNull(sample.findViewById(R.id.commit));

		pageSelects(sample.webView, weekly.pictures.get(index).getImageUrl());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, sample.previewLayout.getVisibility());
		awaitShown(sample.previewImage);
		File saved = new File(FileUtils.saveDir, "topic_city.jpg");
		saved.delete();
		sample.findViewById(R.id.savePic).performClick();
		await("saved", () -> String.format(sample.getString(R.string.save_succ), saved.getAbsolutePath()).equals(toast()));
		assertTrue(saved.length() > 0);
		Thread.sleep(650); // taps within 600 ms of the last one are ignored
		// A tap on the shown image hides the preview and leaves the page open.
		sample.previewImage.performClick();
		await("preview hidden", () -> sample.previewLayout.getVisibility() == View.GONE);
		assertFalse(sample.isFinishing());
	}

}
