/*
 * Error listener for the upload-URL request: it shows the network-failure toast and leaves the
 * loading dialog as it is.
 */
package com.valrador.camera3d.manager.imageitem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

class StereoPreview2UploadUrlErrorListener implements Response.ErrorListener {
    final StereoPreview2Activity activity;

    StereoPreview2UploadUrlErrorListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtils.makeText(this.activity.getApplicationContext(), R.string.connect_network_fail, 1).show();
    }
}
