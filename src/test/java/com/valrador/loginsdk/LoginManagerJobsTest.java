/*
 * Tests LoginManager.init against the stub server. A real sign-in through the login screen first
 * stores a token; init then gets a host activity and a main-looper handler, and the tests watch
 * the messages it sends and the activities it starts. A token the server accepts yields three
 * messages ending with the server's JSON reply. An expired one yields two and opens LoginActivity.
 */
package com.valrador.loginsdk;

import static com.valrador.loginsdk.LoginKit.app;
import static com.valrador.loginsdk.LoginKit.await;
import static com.valrador.loginsdk.LoginKit.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.api.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** LoginManager for the cloud and upload screens checks a stored token with the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerJobsTest {
	/**
	 * Holds copies made with Message.obtain(msg), because the looper recycles each Message once
	 * handleMessage returns and its fields would no longer hold what was sent.
	 */
	private final List<Message> got = new ArrayList<Message>();
	private Activity host;

	@Before
	public void setUp() throws Exception {
		LoginKit.setUp();
		LoginKit.addUser("13800000006", "secret6");
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Must run after signIn, so that LoginManager reads the stored token. The handler runs on the
	 * main looper, so messages arrive only while await idles it.
	 */
	private void init() {
		LoginManager.init(host, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
	}

	private List<Integer> whats() {
		List<Integer> w = new ArrayList<Integer>();
		for (Message m : got) {
			w.add(m.what);
		}
		return w;
	}

	@Test
	public void storedTokenIsCheckedWithTheServerAndTheReplyHandedOn() throws Exception {
		// Shows that the logged-in state comes from the sign-in below and not from an earlier
		// test, since setUp resets the server and the SDK's static fields.
		assertFalse(LoginManager.isLoggedIn(app()));
		LoginKit.signIn("13800000006", "secret6");
		assertTrue(LoginManager.isLoggedIn(app()));
		String token = pref("token");
		init();
		await("check reply", () -> got.size() == 3);
		// The order matters: 292, then 293, then 0, whose obj is the server's JSON reply as a
		// String.
		assertEquals(List.of(292, 293, 0), whats());
		assertEquals(token, new JSONObject((String) got.get(2).obj).getString("token"));
		assertEquals(token, LoginManager.token);
		// Accepting the token must not start any activity from the host.
		assertNull("no login screen", shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void expiredTokenOpensTheLoginScreen() {
		LoginKit.signIn("13800000006", "secret6");
		// From now on the server refuses this token, so the check that init starts must fail.
		StubServer.expireToken(pref("token"));
		init();
		// Waits until an activity has been started from the host, and does not remove it from the
		// queue.
		await("check reply", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is stored under LoginManager.extraKey with the key itself as its value.
		assertEquals(LoginManager.extraKey, intent.getStringExtra(LoginManager.extraKey));
		// A refused token gives only the first two messages and no 0 reply.
		assertEquals(List.of(292, 293), whats());
	}
}
