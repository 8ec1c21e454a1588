/*
 * Tests the profile screen, reached from the app's home screen after a real sign-in: its refresh
 * from the server, the nickname, gender, location and avatar editors that return results to it,
 * logout, and token expiry. Each edit opens a child activity for a result, hands the result back
 * with returnResult, then waits until the stub server's record, the shown text and the stored
 * userInfo JSON agree. Background work is either awaited by idling the main looper or held in a
 * PausedExecutorService, so a test can check what was queued.
 */
package com.valrador.loginsdk;

import static com.valrador.loginsdk.LoginKit.app;
import static com.valrador.loginsdk.LoginKit.await;
import static com.valrador.loginsdk.LoginKit.next;
import static com.valrador.loginsdk.LoginKit.nextForResult;
import static com.valrador.loginsdk.LoginKit.pref;
import static com.valrador.loginsdk.LoginKit.returnResult;
import static com.valrador.loginsdk.LoginKit.string;
import static com.valrador.loginsdk.LoginKit.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrador.camera3d.MainActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.SelectPicActivity;
import com.valrador.loginsdk.activity.SetGenderActivity;
import com.valrador.loginsdk.activity.SetLocationActivity;
import com.valrador.loginsdk.activity.SetNicknameActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/** The user info screen shows, refreshes and edits the profile, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobsTest {
	/**
	 * The same account is registered and signed in before each test, so every test starts with a
	 * stored token and user.
	 */
	static final String ACCOUNT = "13800000005";

	@Before
	public void setUp() throws Exception {
		// The static fields must be reset before addUser and signIn, because signIn runs the login
		// screen with the SDK's shared state.
		LoginKit.setUp();
		LoginKit.addUser(ACCOUNT, "secret5");
		LoginKit.signIn(ACCOUNT, "secret5");
	}

	/** The 2D home's login icon opens the profile when a user is stored. */
	private static UserInfoActivity openFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a stored user, the home screen's login icon starts UserInfoActivity, which next()
		// then builds.
		home.findViewById(com.valrador.uo.vn.vrcamera.R.id.loginIcon).performClick();
		return next(home, UserInfoActivity.class);
	}

	/**
	 * The profile with its refresh finished, as a user reads it before editing: the refresh request
	 * shares the screen's parameter map with the edits.
	 */
	private static UserInfoActivity openRefreshed() {
		UserInfoActivity info = openFromHome();
		final boolean[] done = new boolean[1];
		// An empty task executed after the screen opens finishes only after the AsyncTask work
		// queued before it, so its onPostExecute flag shows that the screen's refresh has run.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		await("refresh", () -> done[0]);
		return info;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String stored(String field) throws Exception {
		// optString gives an empty string for a field the stored JSON lacks.
		return new JSONObject(pref("userInfo")).optString(field);
	}

	private static Object onServer(String field) {
		// The stub server's stored record for the account; it is null only if the account is
		// missing, which setUp rules out.
		return StubServer.user(ACCOUNT).get(field);
	}

	@Test
	public void showsTheStoredUserThenTheServersCopy() throws Exception {
		Map<String, Object> nick = new HashMap<String, Object>();
		nick.put("nickname", "Fresh");
		// Changes the nickname on the server behind the app's back, so the stored user and the
		// server's copy now differ.
		HttpUtil.postJson(HttpUtil.updateUserInfoUrl() + pref("token"), nick, app()); // changed elsewhere
		PausedExecutorService background = new PausedExecutorService();
		// Background AsyncTask work now waits in this executor until runAll, which lets the screen
		// be checked before its refresh.
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			UserInfoActivity info = openFromHome();
			// Before the refresh runs, the screen shows the nickname from the stored user, which
			// is empty.
			assertEquals("", shown(info, ResourceIds.Ids.tvNickName));
			// Runs the queued refresh in the background; its result is posted to the main looper,
			// which await then idles.
			background.runAll();
			await("refresh", () -> "Fresh".equals(shown(info, ResourceIds.Ids.tvNickName)));
			// The refresh also writes the server's copy into the stored userInfo.
			assertEquals("Fresh", stored("nickname"));
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void nicknameOf4To20CharactersIsSavedOnTheServerAndShown() throws Exception {
		UserInfoActivity info = openRefreshed();
		info.findViewById(ResourceIds.Ids.nickNameLayout).performClick();
		SetNicknameActivity edit = nextForResult(info, SetNicknameActivity.class);
		EditText name = (EditText) edit.findViewById(ResourceIds.Ids.etNickname);
		name.setText(" abc "); // 3 once trimmed; the field itself takes at most 20
		edit.findViewById(ResourceIds.Ids.btnSave).performClick();
		// The trimmed name is 3 characters, below the lower bound of 4, so the error toast shows
		// at once and the editor stays open.
		assertEquals(string(ResourceIds.Strings2.lib_nickname_regular_error), toast());
		assertFalse(edit.isFinishing());
		name.setText("Newnick");
		edit.findViewById(ResourceIds.Ids.btnSave).performClick();
		// A valid nickname closes the editor at once; the save request is sent by the profile
		// screen after returnResult.
		assertTrue(edit.isFinishing());
		returnResult(info, edit);
		await("nickname saved", () -> "Newnick".equals(onServer("nickname")) && "Newnick".equals(shown(info, ResourceIds.Ids.tvNickName)));
		assertEquals("Newnick", stored("nickname"));
	}

	@Test
	public void genderComesBackAsTheResultCodeAndIsSaved() throws Exception {
		UserInfoActivity info = openRefreshed();
		info.findViewById(ResourceIds.Ids.genderLayout).performClick();
		SetGenderActivity pick = nextForResult(info, SetGenderActivity.class);
		pick.findViewById(ResourceIds.Ids.btnWoman).performClick();
		// Woman comes back as result code 1. The server keeps the number 1 and the stored JSON
		// keeps the string "1".
		returnResult(info, pick);
		String woman = string(ResourceIds.Strings2.lib_woman);
		await("gender saved", () -> woman.equals(shown(info, ResourceIds.Ids.tvGender)));
		assertEquals(1, ((Number) onServer("gender")).intValue());
		assertEquals("1", stored("gender"));

		// the back key, like cancel, sends no gender
		info.findViewById(ResourceIds.Ids.genderLayout).performClick();
		SetGenderActivity back = nextForResult(info, SetGenderActivity.class);
		PausedExecutorService background = new PausedExecutorService();
		// Held here, any update request from the profile screen would stay queued, so
		// hasQueuedTasks shows whether one was sent.
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			back.onBackPressed();
			returnResult(info, back);
			// A back press returns a result that sends no gender update.
			assertFalse("no update sent", background.hasQueuedTasks());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void locationPickedFromTheListIsSavedAndShown() throws Exception {
		UserInfoActivity info = openRefreshed();
		info.findViewById(ResourceIds.Ids.locationLayout).performClick();
		SetLocationActivity pick = nextForResult(info, SetLocationActivity.class);
		((ListView) pick.findViewById(ResourceIds.Ids.lvLocation)).performItemClick(null, 2, 2);
		returnResult(info, pick);
		await("location saved", () -> "India".equals(onServer("location")) && "India".equals(shown(info, ResourceIds.Ids.tvLocation)));
		assertEquals("India", stored("location"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndItsUrlStored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity info = openRefreshed();
		info.findViewById(ResourceIds.Ids.headLayout).performClick();
		SelectPicActivity sheet = nextForResult(info, SelectPicActivity.class);
		sheet.findViewById(ResourceIds.Ids.btn_pick_photo).performClick();
		// Choosing from the gallery starts an ACTION_PICK activity for a result; the lines below
		// answer it with a content URI, as a gallery would.
		ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// the system crop writes the square picture where it is asked to
		ShadowActivity.IntentForResult crop = shadowOf(sheet).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names the file it should write in EXTRA_OUTPUT, and this test writes a
		// known JPEG there.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] jpeg = Files.readAllBytes(new File("stubs/server/data/images/album_lake.jpg").toPath());
		// Records the highest parent folder that does not exist yet, before mkdirs creates it, so
		// that cleanup removes only folders this test made; made is null when the parent already
		// exists.
		File made = out.getParentFile().exists() ? null : topmostMissing(out.getParentFile());
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), jpeg);
		try {
			// The crop result carries no data; the picture is taken from the output file written
			// above.
			shadowOf(sheet).receiveResult(crop.intent, Activity.RESULT_OK, null);
			assertTrue(sheet.isFinishing());
			returnResult(info, sheet);
			String updated = string(ResourceIds.Strings2.lib_update_success);
			// The upload is done once the update-success toast shows.
			await("avatar saved", () -> updated.equals(toast()));
		} finally {
			out.delete();
			// Deletes the empty folders from out's parent upward, stopping below made's parent.
			// For example, if /a exists and made is /a/b, the loop deletes /a/b/c, then /a/b, and
			// stops at /a.
			for (File d = out.getParentFile(); made != null && d != null && !d.equals(made.getParentFile()); d = d.getParentFile()) {
				d.delete();
			}
		}
		String url = stored("headposter");
		assertEquals(url, onServer("headposter"));
		// The stored URL is served by the stub server's file host, which must return the same
		// bytes that were cropped.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals("the file host serves the uploaded bytes", jpeg, in.readAllBytes());
		}
	}

	/**
	 * Expects dir itself to be missing, and walks up while the parent is missing too; it returns
	 * dir, or the highest missing ancestor, whose parent exists.
	 */
	private static File topmostMissing(File dir) {
		while (!dir.getParentFile().exists()) {
			dir = dir.getParentFile();
		}
		return dir;
	}

	@Test
	public void logoutClearsTheStoredUserAndToken() {
		UserInfoActivity info = openRefreshed();
		info.findViewById(ResourceIds.Ids.btnLogout).performClick();
		await("logout", info::isFinishing);
		// Logout removes both the token and the userInfo preferences.
		assertNull(pref("token"));
		assertNull(pref("userInfo"));
		assertEquals(string(ResourceIds.Strings2.lib_logout_success), toast());
		assertFalse(LoginManager.isLoggedIn(app()));
	}

	@Test
	public void expiredTokenClearsTheUserAndOpensLogin() {
		// The stored token is refused from now on, so the refresh the profile screen starts must
		// fail.
		StubServer.expireToken(pref("token"));
		UserInfoActivity info = openRefreshed();
		// The refusal clears the stored token and user, shows the expiry toast and closes the
		// profile screen, which starts LoginActivity.
		await("expiry", info::isFinishing);
		assertNull(pref("token"));
		assertNull(pref("userInfo"));
		assertEquals(string(ResourceIds.Strings2.lib_token_time_expired), toast());
		next(info, LoginActivity.class);
	}
}
