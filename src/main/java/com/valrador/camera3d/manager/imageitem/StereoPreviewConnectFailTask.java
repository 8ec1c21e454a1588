/*
 * This runnable shows the stereo preview's progress dialog and then changes its message to the
 * connection-failed string.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.uo.vn.vrcamera.R;

class StereoPreviewConnectFailTask implements Runnable {

    final StereoPreviewActivity activity;

    StereoPreviewConnectFailTask(StereoPreviewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.show();
        activity.progressDialog.setMessage(R.string.connect_failed);
    }
}
