/*
 * Handles a failed album-items request by logging a fixed message under the album-item activity's
 * tag and showing the no-content counter text; the error details are not used.
 */
package com.valrador.camera3d.vralbum;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.uo.vn.vrcamera.R;

class AlbumItemErrorListener implements Response.ErrorListener {
    final VRAlbumItemActivity activity;

    AlbumItemErrorListener(VRAlbumItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("VRAlbumItemActivity", "onErrorResponse -- ");
        activity.setCounterText(R.string.no_content);
    }
}
