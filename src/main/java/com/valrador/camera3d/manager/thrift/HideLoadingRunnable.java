/*
 * Dismisses the loading dialog when run and clears the owning SyncManager's shown flag, for
 * posting to the main looper.
 */
package com.valrador.camera3d.manager.thrift;

import com.valrador.camera3d.widget.LoadingDialog;

class HideLoadingRunnable implements Runnable {
	final SyncManager owner;

	HideLoadingRunnable(SyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		LoadingDialog.dismiss();
		owner.loadingShown = false;
	}
}
