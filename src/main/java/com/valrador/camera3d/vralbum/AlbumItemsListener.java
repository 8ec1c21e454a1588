/*
 * Turns an album response into the activity's list of StereoImageItem entries and then asks the
 * activity to refresh its thumbnails. It reads data.images, reuses or creates
 * activity.localImages, and copies thumbnail and url into each item. It adds the uploader name
 * only for album type 4. imageCount is set from the final list size before refreshThumbnails runs,
 * even after a parse error.
 */
package com.valrador.camera3d.vralbum;

import android.util.Log;

import com.android.volley.Response;
import com.valrador.camera3d.model.StereoImageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumItemsListener implements Response.Listener {
    final VRAlbumItemActivity activity;

    AlbumItemsListener(VRAlbumItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        parseAlbums(jsonObject);
    }

    public void parseAlbums(JSONObject response) {
        Log.e("VRAlbumItemActivity", "response - " + response.toString());
        JSONArray dataJsonArray = null;
        try {
            dataJsonArray = response.getJSONObject("data").getJSONArray(
                    "images");
            int dataJsonArrayLength = dataJsonArray.length();
            if (activity.localImages == null) {
                activity.localImages = new ArrayList<>();
            } else {
                // Clearing first means a second response replaces the items instead of appending
                // to them.
                activity.localImages.clear();
            }

            for (int i = 0; i < dataJsonArrayLength; i++) {
                StereoImageItem image = new StereoImageItem();
                image.thumbPath = dataJsonArray.getJSONObject(i).getString(
                        "thumbnail");
                image.imagePath = dataJsonArray.getJSONObject(i).getString(
                        "url");
                if (activity.albumType == 4) {
                    image.name = dataJsonArray.getJSONObject(i).getString(
                            "userName");
                }

                activity.localImages.add(image);
            }
        } catch (JSONException e) {
            // A failure part way through keeps the items already added, so the list can hold only
            // a prefix of the images array.
            e.printStackTrace();
        }

        // If data or images is missing before the list is created, an empty list is used.
        if (activity.localImages == null) {
            activity.localImages = new ArrayList<>();
        }
        activity.imageCount = activity.localImages.size();

        activity.refreshThumbnails();
    }
}
