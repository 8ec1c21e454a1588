/*
 * Failure callback for the counts request; it does nothing, so the activity's counts and
 * awaitingCounts keep their earlier values.
 */
package com.valrador.camera3d;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VRMainErrorListener implements Response.ErrorListener {
    final VRMainActivity activity;

    VRMainErrorListener(VRMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
