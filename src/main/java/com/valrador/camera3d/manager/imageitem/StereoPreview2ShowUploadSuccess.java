/*
 * Shows the second preview activity's shared progress dialog with the upload-success message; as a
 * Runnable it can be posted from a background thread.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.uo.vn.vrcamera.R;

class StereoPreview2ShowUploadSuccess implements Runnable {
    final StereoPreview2Activity activity;

    StereoPreview2ShowUploadSuccess(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.show();
        this.activity.progressDialog.setMessage(R.string.upload_success);
    }
}
