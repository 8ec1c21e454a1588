/*
 * Handles the album counts reply for VRMainActivity. On success, it copies two counts and two
 * refresh times from the data array into the activity, clears awaitingCounts and refreshes the
 * new-album icon.
 */
package com.valrador.camera3d;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VRMainCountsListener implements Response.Listener<JSONObject> {
    final VRMainActivity activity;

    VRMainCountsListener(VRMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        parseCounts(response);
    }

    public void parseCounts(JSONObject resp){
        Log.e("BaseActivity", "onResponse:" + resp.toString());
        try {
            int err = resp.getInt("err");
            // A non-zero err leaves every activity field unchanged, including awaitingCounts.
            if (err == 0) {
                JSONObject dataObj;
                JSONArray arrs = resp.getJSONArray("data");
                int size = arrs.length();
                // Entry 1 feeds firstCount and originalDate, and entry 0 feeds secondCount and
                // enjoyDate. An array with fewer than two entries throws JSONException, caught
                // below, before awaitingCounts is cleared.
                dataObj = arrs.getJSONObject(1);
                activity.firstCount = dataObj.getInt("count");

                dataObj = arrs.getJSONObject(0);
                activity.secondCount = dataObj.getInt("count");

                dataObj = arrs.getJSONObject(1);
                activity.originalDate = activity.formatTime(dataObj.getString("refreshTime"));

                dataObj = arrs.getJSONObject(0);
                activity.enjoyDate = activity.formatTime(dataObj.getString("refreshTime"));
                // When formatTime gives null for entry 0's time, the date from entry 1 is reused.
                if (activity.enjoyDate == null) {
                    activity.enjoyDate = activity.originalDate;
                }

                activity.awaitingCounts = false;
                activity.updateAlbumNewIcon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
