/*
 * Handles a failed Volley image-list request by writing a fixed error line under the activity's
 * tag. The activity's list and adapter are left as they were.
 */
package com.valrador.camera3d.manager.imageitem;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageListErrorListener implements Response.ErrorListener {
    final ImageItemActivity activity;

    ImageListErrorListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(activity.TAG, "onErrorResponse -- ");
    }
}
