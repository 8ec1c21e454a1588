// Stand-in for the libsdk self-update service (which asks its server for a newer build and
// installs it), which can't be had here. No newer build is ever offered: a manual check tells the
// user the installed version is the latest, an automatic check says nothing.
package com.gartalia.libsdk.update;

import android.content.Context;
import android.widget.Toast;

import com.gartalia.libsdk.R;

public class Update {
	private final Context context;

	public Update(Context context) {
		this.context = context;
	}

	public void checkUpdate(int appType, boolean manual) {
		if (manual) {
			Toast.makeText(context, R.string.is_lattest_ver, Toast.LENGTH_SHORT).show();
		}
	}
}
