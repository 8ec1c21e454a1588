/*
 * Handles a failed album-id request by replacing the activity's counter text with the no-content
 * string; the error itself is neither inspected nor logged.
 */
package com.valrador.camera3d.vralbum;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.uo.vn.vrcamera.R;

class AlbumIdErrorListener implements Response.ErrorListener {
    final VRAlbumItemActivity activity;

    AlbumIdErrorListener(VRAlbumItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setCounterText(R.string.no_content);
    }
}
