/*
 * Robolectric tests of signing in, with the login screen started either from the home's login icon
 * or by LoginManager.init with a host activity and a handler. Each test resets LoginKit and adds
 * one account with its password; LoginKit.type enters an account and password on the screen. The
 * tests check the stored preferences (account, userInfo, token), the messages handed to the
 * handler, toasts, and which screen opens or closes. Replies arrive asynchronously, so checks wait
 * with await or idle the main looper.
 */
package com.valrador.loginsdk;

import static com.valrador.loginsdk.LoginKit.await;
import static com.valrador.loginsdk.LoginKit.next;
import static com.valrador.loginsdk.LoginKit.pref;
import static com.valrador.loginsdk.LoginKit.string;
import static com.valrador.loginsdk.LoginKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Sign in from the home's login icon or through LoginManager, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() throws Exception {
		LoginKit.setUp();
		LoginKit.addUser("13800000001", "secret1");
	}

	/**
	 * Clicks the home's login icon and builds the login screen it started.
	 */
	private static LoginActivity openFromHome() {
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		home.findViewById(com.valrador.uo.vn.vrcamera.R.id.loginIcon).performClick();
		return next(home, LoginActivity.class);
	}

	@Test
	public void loginFromHomeStoresTokenAndUserThenOpensUserInfo() throws Exception {
		LoginActivity login = openFromHome();
		LoginKit.type(login, "13800000001", "secret1");
		// The reply is asynchronous; the screen finishes once it has been handled.
		await("login reply", login::isFinishing);
		assertEquals("13800000001", pref("account"));
		assertEquals("13800000001", new JSONObject(pref("userInfo")).getString("account"));
		assertTrue(pref("token").length() > 0);
		// A successful login from home goes on to the user info screen.
		next(login, UserInfoActivity.class);
	}

	@Test
	public void loginOpenedByLoginManagerHandsTheReplyToTheHandlerAndCloses() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> got = new ArrayList<Message>();
		LoginManager.init(host, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the message after handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		});
		LoginActivity login = next(host, LoginActivity.class);
		LoginKit.type(login, "13800000001", "secret1");
		await("login reply", () -> !got.isEmpty());
		// Success is message 0, whose object is the reply JSON carrying the same token that was
		// stored.
		assertEquals(0, got.get(0).what);
		assertEquals(pref("token"), new JSONObject((String) got.get(0).obj).getString("token"));
		assertTrue(login.isFinishing());
		// Opened by LoginManager, the screen closes without starting another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

	}

	@Test
	public void backFromLoginManagersLoginScreenSends100() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> got = new ArrayList<Integer>();
		LoginManager.init(host, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		});
		LoginActivity login = next(host, LoginActivity.class);
		// Back on the manager's login screen sends message 100, delivered once the looper idles.
		login.findViewById(ResourceIds.Ids.backArea).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(100), got);
		assertTrue(login.isFinishing());
	}

	@Test
	public void shortPasswordOrSpaceShowsTheLocalHintAndSendsNothing() {
		LoginActivity login = openFromHome();
		// The five-character password fails the password rule, and the one with a space fails for
		// the space.
		LoginKit.type(login, "13800000001", "abc12");
		assertEquals(string(ResourceIds.Strings2.lib_password_regular), toast());
		LoginKit.type(login, "13800000001", "abc 123");
		assertEquals(string(ResourceIds.Strings2.lib_havespace), toast());
		// The password field is cleared after a rejected entry.
		assertEquals("", ((EditText) login.findViewById(ResourceIds.Ids.password)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// No loading dialog means no request was started, and no token was stored.
		assertNull("no request (its loading dialog) was started", ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());
		assertNull(pref("token"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
		LoginActivity login = openFromHome();
		// The server rejects the wrong password; its error toast appears and nothing is stored.
		LoginKit.type(login, "13800000001", "secret2");
		String expected = string(ResourceIds.Strings2.lib_rtn_code_login_error);
		await("error toast", () -> expected.equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(pref("token"));
		assertNull(pref("userInfo"));
	}
}
