/*
 * Parses the album-id list response and starts loading one remote album on the activity. The
 * chosen ids go into the activity's selectedUrl and lastUrl fields, and albumType then picks which
 * one to load: type 4 loads selectedUrl, type 5 loads lastUrl, and any other type stores the ids
 * but loads nothing. A failed JSON read shows the no-content text instead.
 */
package com.valrador.camera3d.vralbum;

import android.util.Log;

import com.android.volley.Response;
import com.valrador.uo.vn.vrcamera.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumIdListener implements Response.Listener {
    final VRAlbumItemActivity activity;

    AlbumIdListener(VRAlbumItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a JSONObject; any other type would throw
        // ClassCastException here.
        JSONObject jsonObject = (JSONObject) response;
        parseAlbumIds(jsonObject);
    }

    public void parseAlbumIds(JSONObject response) {
        Log.e("VRAlbumItemActivity", "onResponse:" + response.toString());

        try {
            // A nonzero err value ends processing silently and leaves the counter text unchanged.
            if (response.getInt("err") == 0) {
                JSONArray responseArray = response
                        .getJSONArray("data");
                int arrayAlbumCount = responseArray.length();
                // Type 4 needs at least two entries and type 5 at least one; with fewer, the read
                // throws and the "no content" text is shown. Type 4 loads entry 1 and type 5 loads entry 0.
                if (activity.albumType != 5 || arrayAlbumCount > 1) {
                    // Types other than 4 and 5 also read entry 1 here, so they too need at least
                    // two entries.
                    activity.selectedUrl = responseArray.getJSONObject(1).getString(
                            "id");
                }
                activity.lastUrl = responseArray.getJSONObject(0).getString("id");
                switch (activity.albumType) {
                    case 4:
                        String request_url = "http://api.albums.example/v1/albums/"
                                + activity.selectedUrl;
                        activity.loadRemoteAlbum(request_url);
                        break;
                    case 5:
                        String url = "http://api.albums.example/v1/albums/"
                                + activity.lastUrl;
                        activity.loadRemoteAlbum(url);
                        break;
                    default:
                        break;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.setCounterText(R.string.no_content);
        }
    }
}
