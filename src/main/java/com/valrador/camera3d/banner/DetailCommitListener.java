/*
 * Handles the detail screen's commit button by branching on the activity's daysBetween value. Zero
 * or more opens the picture-from screen. -2 opens DelicatePictureActivity, but only when
 * HttpUtil.getNetworkType does not return -1. Any other value, including -1, does nothing.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.valrador.camera3d.util.HttpUtil;

class DetailCommitListener implements View.OnClickListener {

    final RecommendDetailActivity activity;

    DetailCommitListener(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("BaseActivity", "daysBetween = " + activity.daysBetween);
        if (activity.daysBetween >= 0) {
            activity.openPictureFrom();
        } else if (activity.daysBetween == -2) {
            if (HttpUtil.getNetworkType(activity.getApplicationContext()) != -1) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        DelicatePictureActivity.class);
                activity.startActivity(intent);
            }
        }
    }

}
