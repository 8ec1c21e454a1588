/*
 * Drives the register, find-password and user-agreement screens through their real views with
 * Robolectric, against the stub server, which records the verify codes it sends and the users it
 * creates. Each test starts from a reset server that holds one account. It reaches a screen by
 * clicking from LoginActivity and building whichever activity was started, then waits on
 * finishing, toasts, dialogs or server state while the main looper idles. The register helpers
 * chain in order: openRegister, fillRegister, toVerifyCode, submitCode.
 */
package com.valrador.loginsdk;

import static com.valrador.loginsdk.LoginKit.await;
import static com.valrador.loginsdk.LoginKit.next;
import static com.valrador.loginsdk.LoginKit.nextForResult;
import static com.valrador.loginsdk.LoginKit.pref;
import static com.valrador.loginsdk.LoginKit.returnResult;
import static com.valrador.loginsdk.LoginKit.string;
import static com.valrador.loginsdk.LoginKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrador.loginsdk.activity.FindPasswordActivity;
import com.valrador.loginsdk.activity.FindPwVerifyCodeActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.RegisterActivity;
import com.valrador.loginsdk.activity.RegisterVerifyCodeActivity;
import com.valrador.loginsdk.activity.SetLocationActivity;
import com.valrador.loginsdk.activity.UserAgreementActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.PasswordCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** Register with a verify code, find a lost password, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	@Before
	public void setUp() throws Exception {
		// The account 13800000002/secret2 is the existing one that the dialog and find-password
		// tests use.
		LoginKit.setUp();
		LoginKit.addUser("13800000002", "secret2");
	}

	/**
	 * A new LoginActivity is built each time; setup() takes it through create, start and resume.
	 */
	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static RegisterActivity openRegister() {
		LoginActivity login = login();
		// next() requires the activity started last to be RegisterActivity, and builds it so its
		// views can be used.
		login.findViewById(ResourceIds.Ids.tvRegister).performClick();
		return next(login, RegisterActivity.class);
	}

	private static void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Ticks the agreement checkbox and asserts the next button is enabled before clicking it; a
	 * failed assertion here stops the test before any request.
	 */
	private static void fillRegister(RegisterActivity reg, String phone, String password) {
		text(reg, ResourceIds.Ids.consumer, phone);
		text(reg, ResourceIds.Ids.password, password);
		((CheckBox) reg.findViewById(ResourceIds.Ids.checkBox)).setChecked(true);
		assertTrue(reg.findViewById(ResourceIds.Ids.btnNext).isEnabled());
		reg.findViewById(ResourceIds.Ids.btnNext).performClick();
	}

	private static RegisterVerifyCodeActivity toVerifyCode(RegisterActivity reg, String phone) {
		// The verify code screen is started only after the send-code request returns, so the test
		// waits for it before checking that the server stored a code for this phone.
		await("verify code screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		assertNotNull(StubServer.lastVerifyCode(phone));
		return next(reg, RegisterVerifyCodeActivity.class);
	}

	private static void submitCode(RegisterVerifyCodeActivity verify, String code) {
		text(verify, ResourceIds.Ids.etVerifyCode, code);
		verify.findViewById(ResourceIds.Ids.btnSubmit).performClick();
	}

	@Test
	public void registerWithCountryPhonePasswordAndCodeCreatesTheAccountThenOpensLogin() {
		RegisterActivity reg = openRegister();
		reg.findViewById(ResourceIds.Ids.locationLayout).performClick();
		// The location picker is started for a result, so its choice reaches the register screen
		// only through returnResult below.
		SetLocationActivity where = nextForResult(reg, SetLocationActivity.class);
		ListView list = (ListView) where.findViewById(ResourceIds.Ids.lvLocation);
		// Clicking position 1 finishes the picker, and after returnResult the code shown is +886.
		list.performItemClick(null, 1, 1);
		assertTrue(where.isFinishing());
		returnResult(reg, where);
		assertEquals("+886", ((TextView) reg.findViewById(ResourceIds.Ids.tvCountrycode)).getText().toString());

		fillRegister(reg, "912345678", "newpass1"); // Taiwan: 9 digits
		RegisterVerifyCodeActivity verify = toVerifyCode(reg, "912345678");
		// The resend link is disabled as soon as the code screen opens, before any time passes.
		assertFalse("resend waits for the countdown", verify.findViewById(ResourceIds.Ids.tvGetVerifyCode).isEnabled());
		submitCode(verify, StubServer.lastVerifyCode("912345678"));
		// The screen finishes only once the server has answered the register request.
		await("register reply", verify::isFinishing);

		Map<String, Object> user = StubServer.user("912345678");
		assertNotNull(user);
		// The server keeps the password as PasswordCrypto.encrypt gives it, not as typed.
		assertEquals(PasswordCrypto.encrypt("newpass1"), user.get("password"));
		LoginActivity login = next(verify, LoginActivity.class);
		// The login screen opened after registering comes with the new phone already filled in.
		assertEquals("912345678", ((EditText) login.findViewById(ResourceIds.Ids.consumer)).getText().toString());
		LoginKit.type(login, "912345678", "newpass1");
		await("login reply", login::isFinishing);
		next(login, UserInfoActivity.class);
	}

	@Test
	public void resendIsOfferedAgainAfterTheCountdownAndSendsANewCode() {
		RegisterActivity reg = openRegister();
		fillRegister(reg, "13900000003", "newpass1");
		RegisterVerifyCodeActivity verify = toVerifyCode(reg, "13900000003");
		String first = StubServer.lastVerifyCode("13900000003");
		TextView resend = (TextView) verify.findViewById(ResourceIds.Ids.tvGetVerifyCode);
		// Moves the main looper's clock 61 seconds ahead, running every countdown step posted in
		// that time, so the countdown has ended.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(resend.isEnabled());
		assertEquals(string(ResourceIds.Strings2.lib_get_verifycode_again), resend.getText().toString());
		// A second click sends a second code request and restarts the countdown, so the link turns
		// disabled again after one idle.
		resend.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the countdown starts again", resend.isEnabled());
		// Waits for the server to hold a code for this phone that differs from the first one.
		await("new code", () -> !first.equals(StubServer.lastVerifyCode("13900000003")));
	}

	@Test
	public void wrongVerifyCodeShowsTheServersErrorAndCreatesNoAccount() {
		RegisterActivity reg = openRegister();
		fillRegister(reg, "13900000004", "newpass1");
		RegisterVerifyCodeActivity verify = toVerifyCode(reg, "13900000004");
		String code = StubServer.lastVerifyCode("13900000004");
		// Submits a code that is sure to differ from the sent one: 111111 when the server sent
		// 000000, otherwise 000000.
		submitCode(verify, code.equals("000000") ? "111111" : "000000");
		String expected = string(ResourceIds.Strings2.lib_rtn_code_sms_verifycode_error);
		await("error toast", () -> expected.equals(toast()));
		// A rejected code leaves the user on the code screen so they can type it again.
		assertFalse(verify.isFinishing());
		assertNull(StubServer.user("13900000004"));
	}

	@Test
	public void phoneOfTheWrongLengthForTheCountryIsRefusedLocally() {
		RegisterActivity reg = openRegister();
		fillRegister(reg, "1390000007", "newpass1"); // China wants 11 digits
		// The length check runs on the click itself, so the toast is already there without idling.
		assertEquals(string(ResourceIds.Strings2.lib_phone_length_err), toast());
		// Idling runs any work the click posted, so the two checks below would catch a code
		// request that was sent late.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StubServer.lastVerifyCode("1390000007"));
		assertNull(shadowOf(reg).peekNextStartedActivity());
	}

	@Test
	public void newPasswordNeedsASixDigitCodeBeforeAnythingIsSent() {
		// Opens the code screen directly with the account extra, without the find-password step.
		Intent intent = new Intent(LoginKit.app(), FindPwVerifyCodeActivity.class).putExtra("account", "13800000002");
		FindPwVerifyCodeActivity verify = Robolectric.buildActivity(FindPwVerifyCodeActivity.class, intent).setup().get();
		// A five-digit code is refused before any request, even with a valid new password.
		text(verify, ResourceIds.Ids.etVerifyCode, "12345");
		text(verify, ResourceIds.Ids.etNewPassword, "changed9");
		verify.findViewById(ResourceIds.Ids.btnSubmit).performClick();
		assertEquals(string(ResourceIds.Strings2.lib_verify_code_error), toast());
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog of any kind has been shown.
		assertNull("no request (its loading dialog) was started", ShadowDialog.getLatestDialog());
		assertFalse(verify.isFinishing());
	}

	@Test
	public void existingAccountShowsTheDialogAndItsOkSignsInWithTheseDetails() {
		RegisterActivity reg = openRegister();
		fillRegister(reg, "13800000002", "secret2");
		await("account exists dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Registering a phone that already has an account stops at this dialog and starts no
		// activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(ResourceIds.Strings2.lib_consumer_exist),
				((TextView) shadowOf(dialog).getView().findViewById(ResourceIds.Ids.tvMessage)).getText().toString());
		assertNull(shadowOf(reg).peekNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the "OK" button
		// The dialog's button signs in with the phone and password typed on the register screen;
		// the screen finishes when that login succeeds and stores a token.
		await("login reply", reg::isFinishing);
		assertNotNull(pref("token"));
		next(reg, UserInfoActivity.class);
	}

	@Test
	public void findPasswordSetsANewOneThatSignsInWhileTheOldFails() {
		LoginActivity start = login();
		start.findViewById(ResourceIds.Ids.tvRetrievePassword).performClick();
		FindPasswordActivity find = next(start, FindPasswordActivity.class);
		text(find, ResourceIds.Ids.consumer, "13800000002");
		find.findViewById(ResourceIds.Ids.btnNext).performClick();
		// The find screen finishes once the server has sent a code to the account, which the next
		// lines read back from the server.
		await("verify code screen", find::isFinishing);
		FindPwVerifyCodeActivity verify = next(find, FindPwVerifyCodeActivity.class);
		text(verify, ResourceIds.Ids.etVerifyCode, StubServer.lastVerifyCode("13800000002"));
		text(verify, ResourceIds.Ids.etNewPassword, "changed9");
		verify.findViewById(ResourceIds.Ids.btnSubmit).performClick();
		await("update reply", verify::isFinishing);
		// The new password is stored encrypted in the same way as at registration.
		assertEquals(PasswordCrypto.encrypt("changed9"), StubServer.user("13800000002").get("password"));

		LoginActivity login = next(verify, LoginActivity.class);
		LoginKit.type(login, "13800000002", "secret2");
		String refused = string(ResourceIds.Strings2.lib_rtn_code_login_error);
		// After the reset the server refuses the old password, shows the login error toast and
		// keeps the login screen open.
		await("old password refused", () -> refused.equals(toast()));
		assertFalse(login.isFinishing());
		LoginKit.type(login, "13800000002", "changed9");
		await("login reply", login::isFinishing);
		next(login, UserInfoActivity.class);
	}

	@Test
	public void agreementLinkShowsTheBundledPageForTheLanguage() throws Exception {
		// Pairs of resource qualifier and expected asset suffix: en-rUS gives en, zh-rCN gives zh,
		// and zh-rTW gives tw.
		String[][] cases = { { "en-rUS", "en" }, { "zh-rCN", "zh" }, { "zh-rTW", "tw" } };
		for (String[] c : cases) {
			// The qualifiers apply to activities built after this call, so each loop builds a new
			// register screen.
			RuntimeEnvironment.setQualifiers(c[0]);
			RegisterActivity reg = openRegister();
			reg.findViewById(ResourceIds.Ids.agreement).performClick();
			UserAgreementActivity page = next(reg, UserAgreementActivity.class);
			String url = shadowOf((WebView) page.findViewById(ResourceIds.Ids.content)).getLastLoadedUrl();
			assertEquals("file:///android_asset/user_agreement_" + c[1] + ".html", url);
			// Opening the asset throws if the file is not in the app's assets, so the URL must
			// name a page that exists.
			LoginKit.app().getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}
}
