package com.valrador.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.HomesKit;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.api.PasswordCrypto;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Small helpers shared by the login SDK job tests. */
public final class LoginKit {
	private LoginKit() {
	}

	/** Starts the stand-in with a fresh store and drops the SDK's static state. */
	public static void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		// These static fields survive between tests in the same process, so leftovers from earlier
		// tests are dropped here.
		ToastUtils.toast = null;
		LoginManager.handler = null;
		LoginManager.context = null;
	}

	/** Registers account/password on the stand-in, as the app would have sent it. */
	public static void addUser(String account, String password) {
		// The server keeps the PasswordCrypto form, so a login succeeds only if the app encrypts
		// typed passwords the same way.
		StubServer.addUser(account, PasswordCrypto.encrypt(password));
	}

	/** Types account and password on the login screen and taps login. */
	public static void type(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(ResourceIds.Ids.consumer)).setText(account);
		((EditText) a.findViewById(ResourceIds.Ids.password)).setText(password);
		a.findViewById(ResourceIds.Ids.btnLogin).performClick();
	}

	/** Signs in through the login screen, which stores the token and user. */
	public static void signIn(String account, String password) {
		// The screen is built without an intent, as when the app opens it directly.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, account, password);
		await("sign in", a::isFinishing);
		// A successful login also starts another screen. Clearing the started activities keeps
		// later next() calls from seeing it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Idles the main looper until the condition holds (background tasks post back to it). */
	public static void await(String what, BooleanSupplier done) {
		// This is a wall-clock limit of 15 s, because the tasks run on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is drained before the check, so a condition already met returns without a
			// sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that `from` started last, which must be of class `cls`. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return HomesKit.next(from, cls);
	}

	/** Builds the activity that `from` started for a result, which must be of class `cls`. */
	public static <T extends Activity> T nextForResult(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// A start for result is also recorded as a plain start. It is dropped here so a later
		// next(from, ...) does not pick it up.
		shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished child's result back to `from`, as the system does. */
	public static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The text of the last toast shown, also for the SDK's own toasts with a custom view. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		// SDK toasts use a custom view with no toast text set, so the text is read from that
		// view's message field.
		if (v != null) {
			return ((TextView) v.findViewById(ResourceIds.Ids.message)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static String pref(String key) {
		return PrefsUtil.getString(RuntimeEnvironment.getApplication(), key);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
