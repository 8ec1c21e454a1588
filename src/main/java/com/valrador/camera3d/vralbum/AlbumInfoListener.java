/*
 * Parses the album-info reply that Volley delivers and copies each album's address, item count and
 * refresh time into fields of VRCloudAlbumActivity, then asks the activity to redraw. Entry 0 of
 * the data array fills the enjoy fields and entry 1 the original fields.
 */
package com.valrador.camera3d.vralbum;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumInfoListener implements Response.Listener {
	final VRCloudAlbumActivity activity;
	AlbumInfoListener(VRCloudAlbumActivity activity) {
		this.activity = activity;
	}

	public void onResponse(Object response) {
		// The cast assumes the request was made for a JSON object; any other response type throws
		// ClassCastException here.
		handleAlbumInfo((JSONObject)response);			
	}

	public void handleAlbumInfo(JSONObject response) {
		Log.e("VRCloudAlbumActivity", "onResponse:"+response.toString());
        try {
        	int err = response.getInt("err");
    		// A nonzero err code is ignored: the fields, initialized and the views all stay as
    		// they were.
    		if (err == 0) {
    			JSONArray array = response.getJSONArray("data");
    			int size = array.length();
    			// 0:enjoy, 1:original
    			activity.originalUrl = "http://albums.example/v1/albums/" + array.getJSONObject(1).getString("id");
    			activity.enjoyUrl = "http://albums.example/v1/albums/" + array.getJSONObject(0).getString("id");
    			
    			activity.originalCount = array.getJSONObject(1).getInt("count");
    			activity.enjoyCount = array.getJSONObject(0).getInt("count");
    			
    			activity.originalDate = activity.formatUtcToLocal(array.getJSONObject(1).getString("refreshTime"));
    			activity.enjoyDate = activity.formatUtcToLocal(array.getJSONObject(0).getString("refreshTime"));
    			
    			// When formatUtcToLocal returns null for the enjoy album, it shows the original
    			// album's date instead.
    			if (activity.enjoyDate == null)
    				activity.enjoyDate = activity.originalDate;
    			activity.initialized = false;
    			
    			// Runs only after every field is assigned, so updateViews reads a complete set of
    			// values.
    			activity.updateViews();
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.initialized = false;
			activity.updateViews();
		}
	}
}
