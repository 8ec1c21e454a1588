/*
 * Finishes UploadFailActivity when its cancel view is tapped, closing the list of uploads that
 * failed.
 */
package com.valrador.camera3d.manager.thrift;

import android.view.View;

/**
 * Closes the upload-failed list.
 */
class CancelClickListener implements View.OnClickListener {

	final UploadFailActivity activity;

	CancelClickListener(UploadFailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
