// Stand-in for an injected launcher hook (com.valrador.vn.vrcamera.Sego, outside this source), which
// can't be had here. Back on the app's screens hands the screen to AppLauncher.launch; the plain
// stand-in closes that screen, which is what Back does without the hook.
package com.valrador.vn.vrcamera;

import android.app.Activity;

public class Sego {
	public static class AppLauncher {
		public static void launch(Activity activity) {
			activity.finish();
		}
	}
}
