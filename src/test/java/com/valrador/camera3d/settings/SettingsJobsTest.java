/*
 * Robolectric tests that drive the settings screen, and the screens it opens, by clicking views.
 * They check the texts, toasts, dialogs, started intents and stored preferences a user would meet.
 * Before each test, setUp starts and resets the stub server and resets static state. Most tests
 * enter settings as the app does: settings() clicks the VR home's setting button, and next()
 * follows each started intent into the child screen. A null active network on the
 * ConnectivityManager shadow stands for an offline device.
 */
package com.valrador.camera3d.settings;

import static com.valrador.camera3d.HomesKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.camera.CameraHelpVideoActivity;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.loginsdk.activity.UserAgreementActivity;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Runs before every test; resetting the stub server clears recorded feedback, so the size
	 * check in feedbackIsSentToTheGalleryServer counts only that test's own submit.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		resetStatics();
	}

	/** The settings screen as the app opens it: from the VR home's setting button. */
	static SetingActivity settings() {
		// setup() takes the home through create, start and resume, so its layout and its stored
		// slide-show value exist before the setting button is clicked.
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		click(home, R.id.setting);
		return next(home, SetingActivity.class);
	}

	/** Version, slide-show hint, update check (the installed version is the latest), back. */
	@Test
	public void settingsShowVersionHintAndUpdateCheck() {
		SetingActivity seting = settings();
		assertEquals("2.3.0", ((TextView) seting.findViewById(R.id.currentVersion)).getText().toString());
		// Entering through the home matters here: the home stores 1, which shows as 5 s and checks
		// x1, while an unset store also shows 5 s but checks x99.
		assertEquals("the VR home seeds 1: 5 s", "5秒", ((TextView) seting.findViewById(R.id.slideshow_hint)).getText().toString());
		click(seting, R.id.updateLayout);
		assertEquals(string(R.string.is_lattest_ver), ShadowToast.getTextOfLatestToast());
		// Both the row and the button run the update check; the toast is reset between them so the
		// second assertion cannot pass on the first toast.
		ShadowToast.reset();
		click(seting, R.id.update);
		assertEquals(string(R.string.is_lattest_ver), ShadowToast.getTextOfLatestToast());
		click(seting, R.id.slide_show_layout);
		SlideShowSettingActivity slideShow = next(seting, SlideShowSettingActivity.class);
		assertTrue("the VR home's 1 read from the same store", ((RadioButton) slideShow.findViewById(R.id.x1)).isChecked());
		click(seting, R.id.back_area);
		assertTrue(seting.isFinishing());
	}

	/** The slide-show choice is stored at once and shown back in settings on return. */
	@Test
	public void slideShowDurationStoredAndShownBack() {
		// Built directly rather than through the home, so the slide-show value starts unset; the
		// controller is kept so settings can be paused and resumed around the child screen.
		ActivityController<SetingActivity> controller = Robolectric.buildActivity(SetingActivity.class).setup();
		SetingActivity seting = controller.get();
		TextView hint = (TextView) seting.findViewById(R.id.slideshow_hint);
		assertEquals("unset: 5 s", "5秒", hint.getText().toString());
		click(seting, R.id.slide_show_layout);
		// Pausing before the child screen opens lets the later resume() run settings' resume path,
		// which is where the hint is expected to change.
		controller.pause();
		SlideShowSettingActivity slideShow = next(seting, SlideShowSettingActivity.class);
		assertTrue("unset selects x99", ((RadioButton) slideShow.findViewById(R.id.x99)).isChecked());
		((RadioButton) slideShow.findViewById(R.id.x10)).performClick();
		// The radio buttons store a code, not seconds: x10 stores 2, which settings shows as 8 s;
		// below, x99 stores 3 and x1 stores 1, shown as 5 s.
		assertEquals(2, PrefsHelper.getInt(slideShow, "slide_show_duration"));
		click(slideShow, R.id.back_area);
		assertTrue(slideShow.isFinishing());
		controller.resume();
		assertEquals("8秒", hint.getText().toString());

		click(seting, R.id.slide_show_layout);
		controller.pause();
		slideShow = next(seting, SlideShowSettingActivity.class);
		// x10 is checked on reopening, so the child reads the stored 2 back; each click is written
		// at once, and only the last value, 1, reaches the hint.
		assertTrue(((RadioButton) slideShow.findViewById(R.id.x10)).isChecked());
		((RadioButton) slideShow.findViewById(R.id.x99)).performClick();
		assertEquals(3, PrefsHelper.getInt(slideShow, "slide_show_duration"));
		((RadioButton) slideShow.findViewById(R.id.x1)).performClick();
		assertEquals(1, PrefsHelper.getInt(slideShow, "slide_show_duration"));
		// The slide-show screen is not closed first; resuming settings alone makes the hint show
		// the stored 1 as 5 s.
		controller.resume();
		assertEquals("5秒", hint.getText().toString());
	}

	/** Text and contact go to the gallery server with the device details; success toast, screen closes. */
	@Test
	public void feedbackIsSentToTheGalleryServer() {
		// Granted on the application before any screen opens; the empty-feedback test skips this
		// because its submit stops at the content check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SetingActivity seting = settings();
		click(seting, R.id.feedbackLayout);
		FeedBackActivity feedback = next(seting, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.content)).setText("Die Bilder sind zu dunkel");
		((EditText) feedback.findViewById(R.id.contact)).setText("lin@example.org");
		click(feedback, R.id.submit);
		// Sending is asynchronous, so the test waits for the screen to finish, which it does on
		// success, before it reads the toast and the server record.
		await("feedback sent", () -> feedback.isFinishing());
		assertEquals(string(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = StubServer.lastFeedback();
		assertNotNull(sent);
		assertEquals("Die Bilder sind zu dunkel", sent.get("content"));
		assertEquals("lin@example.org", sent.get("contact"));
		// Cast through Number so the check holds whether the parsed value arrives as an Integer, a
		// Long or a Double.
		assertEquals(8, ((Number) sent.get("appType")).intValue());
		assertEquals(1, ((Number) sent.get("osType")).intValue());
		assertEquals(feedback.getPackageName(), sent.get("packageName"));
		assertEquals("2.3.0", sent.get("appVersion"));
		// Exactly one record shows that one submit sends one request.
		assertEquals(1, StubServer.feedback().size());
	}

	/** Error paths: empty text gives the hint toast and sends nothing; offline the screen isn't opened. */
	@Test
	public void emptyFeedbackSendsNothingAndOfflineFeedbackIsNotOpened() {
		SetingActivity seting = settings();
		// The feedback button and the feedback row open the same screen; this test uses the
		// button.
		click(seting, R.id.feedback);
		FeedBackActivity feedback = next(seting, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.contact)).setText("lin@example.org");
		click(feedback, R.id.submit);
		assertEquals(string(R.string.feedback_input_content), ShadowToast.getTextOfLatestToast());
		// Empty content keeps the screen open and sends nothing, even when a contact is filled in.
		assertFalse(feedback.isFinishing());
		assertTrue(StubServer.feedback().isEmpty());
		click(feedback, R.id.back_area);
		assertTrue(feedback.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) seting.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, settings toasts and does not start the feedback screen, so the check runs
		// before any intent is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(seting, R.id.feedbackLayout);
		assertNull(shadowOf(seting).getNextStartedActivity());
		assertEquals(string(R.string.connect_network_fail), ShadowToast.getTextOfLatestToast());
	}

	/** Error path: no app takes the join-QQ link, so the sorry dialog shows; OK closes it. */
	@Test
	public void joinQqGroupWithoutQqShowsTheSorryDialog() {
		// With activity checks on, starting an intent that no installed activity resolves throws
		// ActivityNotFoundException; the join-group click takes that path to the sorry dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SetingActivity seting = settings();
		click(seting, R.id.join_qq_group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.vr_sorry), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.vr_join_qq_group_failed), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so any work the button click posted runs before isShowing() is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** About, About version, user agreement, the 3D help video and the two help pages. */
	@Test
	public void aboutAndHelpPages() {
		SetingActivity seting = settings();
		click(seting, R.id.aboutLayout);
		AboutActivity about = next(seting, AboutActivity.class);
		click(about, R.id.aboutVersionLayout);
		AboutVersionActivity version = next(about, AboutVersionActivity.class);
		click(version, R.id.back_area);
		assertTrue(version.isFinishing());
		click(about, R.id.agreementLayout);
		// Only the start of the login SDK's agreement screen is checked; that screen is never
		// built.
		started(about, UserAgreementActivity.class);
		click(about, R.id.help3DLayout);
		CameraHelpVideoActivity video = next(about, CameraHelpVideoActivity.class);
		String uri = shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString();
		// The video URI's last path segment is a numeric resource id; mapping it back to its name
		// and type confirms that the raw help_guide_en clip was chosen.
		int raw = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
		assertEquals("help_guide_en", video.getResources().getResourceEntryName(raw));
		assertEquals("raw", video.getResources().getResourceTypeName(raw));
		click(about, R.id.back_area);
		assertTrue(about.isFinishing());

		click(seting, R.id.helpLayout);
		HelpActivity help = next(seting, HelpActivity.class);
		// Both help rows open HelpActivity; only the asset page its WebView loads tells them
		// apart.
		assertEquals("file:///android_asset/how_to_take_3d.html",
				shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
		click(help, R.id.back_area);
		assertTrue(help.isFinishing());
		click(seting, R.id.helpLayout1);
		help = next(seting, HelpActivity.class);
		assertEquals("file:///android_asset/vr_controller_help.html",
				shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
	}
}
