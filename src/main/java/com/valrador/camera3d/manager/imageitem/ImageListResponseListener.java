/*
 * Handles a successful Volley response by parsing its data.images array into StereoImageItem
 * records on the activity. It then gives the list to the activity's adapter and refreshes it. An
 * existing list is cleared and refilled rather than replaced. A JSON parse failure is caught and
 * printed.
 */
package com.valrador.camera3d.manager.imageitem;

import android.util.Log;

import com.android.volley.Response;
import com.valrador.camera3d.model.StereoImageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageListResponseListener implements Response.Listener<JSONObject> {
    final ImageItemActivity activity;

    ImageListResponseListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        parseImageList(response);
    }

    public void parseImageList(JSONObject response) {
        // Logs the whole response body under the activity's tag before parsing.
        String s = "response - " + response.toString();
        Log.e(activity.TAG, s);

        try {
            // Expects the shape {"data":{"images":[{"thumbnail":..,"url":..}, ...]}}. A missing
            // key throws JSONException, which skips everything after it.
            JSONObject jsonObject = response.getJSONObject("data");
            JSONArray imageArray = jsonObject.getJSONArray("images");
            int count = imageArray.length();
            // Clearing keeps the same list object, so the adapter receives that same instance
            // again. If parsing fails partway, the list is left cleared and partly filled, and the
            // adapter is not refreshed.
            if (activity.imageItems == null) {
                activity.imageItems = new ArrayList<StereoImageItem>();
            } else {
                activity.imageItems.clear();
            }

            for (int i=0; i<count; ++i) {
                StereoImageItem item = new StereoImageItem();
                item.thumbPath = imageArray.getJSONObject(i).getString("thumbnail");
                item.imagePath = imageArray.getJSONObject(i).getString("url");
                // The name is filled from userName only when the category name contains the fixed
                // marker text; otherwise it keeps its default.
                if (activity.categoryName != null && activity.categoryName.contains("原创精选")) {
                    item.name = imageArray.getJSONObject(i).getString("userName");
                }
                activity.imageItems.add(item);
            }

                activity.adapter.setImages(activity.imageItems);
                activity.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
