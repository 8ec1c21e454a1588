package com.valrador.camera3d.manager.thrift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrador.camera3d.HomesKit;
import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.loginsdk.LoginKit;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.api.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Helpers of the cloud and topic job tests: the stand-in, sign-in through the app, waiting. */
public final class CloudKit {
	/**
	 * The only user in the store. Every sign-in and cloud folder in these tests uses it.
	 */
	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "secret1";

	private CloudKit() {
	}

	/** A fresh stand-in store with one user, and the app's static cloud state dropped. */
	public static void setUp() throws Exception {
		StubServer.start();
		// Starts the server before resetting it, then adds the user to the cleared store.
		StubServer.reset();
		LoginKit.addUser(ACCOUNT, PASSWORD);
		// The cloud client, the signed-in user, the busy flag, the picks and the login handler are
		// all static. Each test resets them so none carries over from an earlier test in the same
		// JVM.
		CloudClientManager.release();
		CloudClientManager.userEntity = null;
		Cam3dApp.getInstance().setBusy(false);
		BitmapUtil.count = 0;
		BitmapUtil.fileTypes.clear();
		LoginManager.handler = null;
		// The DAO instance is shared across tests, so it is closed here as well.
		ImageCloudDao.getInstance(app()).close();
	}

	/** Signs in through the app's login screen, which stores token and userInfo. */
	public static void signIn() {
		LoginKit.signIn(ACCOUNT, PASSWORD);
	}

	/** Types the test user into a login screen and presses login. */
	public static void login(LoginActivity login) {
		LoginKit.type(login, ACCOUNT, PASSWORD);
	}

	public static String pref(String key) {
		return PrefsUtil.getString(app(), key);
	}

	/** A seed picture of the stand-in, put into the user's cloud folder; returns its cloud id. */
	public static int cloudFile(String seedImage) throws Exception {
		// The path is relative, so the tests must run with the project root as the working
		// directory.
		return StubServer.addCloudFile(ACCOUNT, seedImage, Files.readAllBytes(Paths.get("stubs/server/data/images", seedImage)));
	}

	public static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The 3D album grid as the album picker opens it. */
	public static ImageItemActivity stereoAlbum() {
		Intent intent = new Intent(app(), ImageItemActivity.class);
		// The same extras the album picker sends, which make the grid open in the 3D album.
		intent.putExtra("ActivityInfo", "album");
		intent.putExtra("start_in_3d_album", true);
		return Robolectric.buildActivity(ImageItemActivity.class, intent).setup().get();
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests stand for being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Builds the screen that `from` started last, which must be of class `cls`. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return HomesKit.next(from, cls);
	}

	/** Idles the main looper until the condition holds (background work posts back to it). */
	public static void await(String what, BooleanSupplier done) {
		LoginKit.await(what, done);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
