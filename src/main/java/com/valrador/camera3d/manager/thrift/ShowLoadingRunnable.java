/*
 * Shows the loading dialog with the owner's icons when run and marks it shown. SyncManager posts
 * it to the main looper when called from another thread.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;

import com.valrador.camera3d.widget.LoadingDialog;

class ShowLoadingRunnable implements Runnable {
	final SyncManager owner;
	final Context context;

	ShowLoadingRunnable(SyncManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		LoadingDialog.show(context, owner.loadingIcons, false);
		owner.loadingShown = true;
	}
}
