package com.valrador.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.Toast;

import com.valrador.camera3d.util.HttpUtil;
import com.valrador.loginsdk.widget.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Small helpers shared by the home, settings and share job tests. */
public final class HomesKit {
	private HomesKit() {
	}

	/** Idles the main looper until the condition holds (Volley and AsyncTasks post back to it). */
	public static void await(String what, BooleanSupplier done) {
		// Delegates to LoginKit so every test module waits the same way.
		com.valrador.loginsdk.LoginKit.await(what, done);
	}

	/** The intent `from` started last, which must be for `cls`. */
	public static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next start
		// in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the activity that `from` started last, which must be of class `cls`. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Built from the started intent, so its extras reach the new activity.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** The launcher's intent for one of the app's MAIN/LAUNCHER entries, as the home screen resolves it. */
	public static Intent launcher(Class<?> cls) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.equals(cls.getName())) {
				return new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is no launcher entry");
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// The message names the missing id by its resource name.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
	}

	/** The resource an ImageView's drawable was made from. */
	public static int imageRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Every text shown under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Both checks run independently, so a view that is a TextView and a ViewGroup contributes
		// its own text and its children's.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** HttpUtil keeps its no-network toast for the process; each test starts without it. */
	public static void resetStatics() {
		// Without this, a toast kept from an earlier test could stop or change the one a test
		// expects.
		HttpUtil.toast = null;
		ToastUtils.toast = null;
	}

	/** The text of the last toast, also of one with its own view (ToastUtils). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast with its own view has no plain text, so the texts under that view are joined
		// with spaces.
		return t.getView() != null ? String.join(" ", texts(t.getView())) : ShadowToast.getTextOfLatestToast();
	}
}
