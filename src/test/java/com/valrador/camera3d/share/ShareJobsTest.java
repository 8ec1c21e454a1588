/*
 * Robolectric tests for the share screen, which gets the path of a made file in the PIC_PATH
 * extra. setUp creates an empty video file, and share() builds the screen for a given path.
 * installWeChat() registers a send target in the shadow package manager, so each test chooses
 * whether a share intent resolves. The tests then click the share buttons and read the started
 * intent or the latest toast.
 */
package com.valrador.camera3d.share;

import static com.valrador.camera3d.HomesKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	/**
	 * An empty file; the tests rely on its name and its existence, never on its content.
	 */
	File video;

	@Before
	public void setUp() throws Exception {
		resetStatics();
		video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4");
		// createNewFile returns false when the file already exists, so this also shows that each
		// test starts with a fresh files directory.
		assertTrue(video.createNewFile());
	}

	/** The share screen as the photo editors open it for a video they made. */
	ActivityController<ShareActivity> share(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("PIC_PATH", path);
		// setup() brings the screen to resumed before it is returned; callers get the controller
		// so they can pause and resume the screen later.
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	/** A made video with neither WeChat nor QQ installed: a toast for each, nothing started. */
	@Test
	public void videoShareWithoutWeChatOrQqToasts() {
		ShareActivity share = share(video.getPath()).get();
		assertEquals(string(R.string.share_video_create), ((TextView) share.findViewById(R.id.photo_create)).getText().toString());
		// For a video, the weixin_circle and weibo targets are hidden, while weixin and qq stay
		// clickable and each toasts when its app cannot be found.
		assertEquals(View.INVISIBLE, share.findViewById(R.id.weixin_circle).getVisibility());
		assertEquals(View.INVISIBLE, share.findViewById(R.id.weibo).getVisibility());
		click(share, R.id.weixin);
		assertEquals(string(R.string.share_no_found_weixin), ShadowToast.getTextOfLatestToast());
		click(share, R.id.qq);
		assertEquals(string(R.string.share_no_found_qq), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	/**
	 * installWeChat registers this component, and the share tests compare it with the component of
	 * the started intent.
	 */
	static final ComponentName WECHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

	/** Installs WeChat's send screen for the MIME type. */
	static void installWeChat(String type) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(WECHAT);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType(type);
		// Needed because startActivity resolves implicit intents only against filters that carry
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(WECHAT, filter);
	}

	/** With WeChat installed the video goes to WeChat's send screen; QQ still has none. */
	@Test
	public void videoShareGoesToTheInstalledApp() throws Exception {
		installWeChat("video/*");
		ShareActivity share = share(video.getPath()).get();
		click(share, R.id.weixin);
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertNotNull(sent);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("video/*", sent.getType());
		assertEquals(WECHAT, sent.getComponent());
		assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		ShadowToast.reset();
		click(share, R.id.qq);
		assertEquals(string(R.string.share_no_found_qq), ShadowToast.getTextOfLatestToast());
	}

	/** A made photo goes to WeChat too, as an image. */
	@Test
	public void imageShareGoesToTheInstalledApp() throws Exception {
		installWeChat("image/*");
		File photo = new File(video.getParentFile(), "IMG_1.jpg");
		assertTrue(photo.createNewFile());
		ShareActivity share = share(photo.getPath()).get();
		click(share, R.id.weixin);
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertNotNull(sent);
		assertEquals("image/*", sent.getType());
		assertEquals(WECHAT, sent.getComponent());
		assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A touch on back closes the screen; so does coming back after the file was deleted. */
	@Test
	public void backTouchOrDeletedFileClosesTheScreen() {
		ShareActivity share = share(video.getPath()).get();
		long t = SystemClock.uptimeMillis();
		View back = share.findViewById(R.id.back);
		back.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The back view acts on ACTION_UP: the DOWN alone leaves the screen open, and the UP 50 ms
		// later closes it.
		assertFalse(share.isFinishing());
		back.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(share.isFinishing());

		ActivityController<ShareActivity> controller = share(video.getPath());
		// Pausing, deleting the file and resuming shows that the screen checks on resume that its
		// file still exists, and finishes when it does not.
		controller.pause();
		assertTrue(video.delete());
		controller.resume();
		assertTrue(controller.get().isFinishing());
	}
}
