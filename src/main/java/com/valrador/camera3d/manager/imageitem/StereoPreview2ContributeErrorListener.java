/*
 * Handles a failed contribute request by showing the network-failure toast and hiding the shared
 * loading dialog, so the screen is not left blocked behind the spinner.
 */
package com.valrador.camera3d.manager.imageitem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

class StereoPreview2ContributeErrorListener implements Response.ErrorListener {
    final StereoPreview2Activity activity;

    StereoPreview2ContributeErrorListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtils.makeText(this.activity.getApplicationContext(), R.string.connect_network_fail, 1).show();
        // The loading dialog is hidden on failure as well as on success, since either callback
        // ends the request.
        LoadingDialog.hideLoading();
    }
}
