/*
 * Error listener for the picture upload request: shows the network-failure toast and hides the
 * loading dialog so the screen is not left blocked.
 */
package com.valrador.camera3d.manager.imageitem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

class StereoPreview2UploadPictureErrorListener implements Response.ErrorListener {

    /**
     * Holds the upload runnable rather than the activity, and reaches the activity through that
     * runnable's activity field.
     */
    final StereoPreview2UploadPictureRunnable uploadRunnable;

    StereoPreview2UploadPictureErrorListener(StereoPreview2UploadPictureRunnable stereoPreview2UploadPictureRunnable) {

        this.uploadRunnable = stereoPreview2UploadPictureRunnable;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtils.makeText(this.uploadRunnable.activity.getApplicationContext(), R.string.connect_network_fail, 1).show();
        LoadingDialog.hideLoading();
    }
}
