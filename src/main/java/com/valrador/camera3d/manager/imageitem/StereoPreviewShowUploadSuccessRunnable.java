/*
 * Shows the first preview activity's shared progress dialog with the upload-success message; show
 * is called before setMessage on the same dialog instance.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.uo.vn.vrcamera.R;

class StereoPreviewShowUploadSuccessRunnable implements Runnable {
    final StereoPreviewActivity activity;

    StereoPreviewShowUploadSuccessRunnable(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.show();
        this.activity.progressDialog.setMessage(R.string.upload_success);
    }
}
