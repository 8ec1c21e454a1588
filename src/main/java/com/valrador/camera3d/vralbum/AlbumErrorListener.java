/*
 * Volley error callback for the album activity; its body is empty, so a failed request changes no
 * activity field or view.
 */
package com.valrador.camera3d.vralbum;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AlbumErrorListener implements Response.ErrorListener {
	final VRCloudAlbumActivity activity;
	AlbumErrorListener(VRCloudAlbumActivity activity) {
		this.activity = activity;
	}

	public void onErrorResponse(VolleyError error) {
	}
}
