/*
 * Counts down on the VR album screen. On each tick it writes the remaining whole seconds into both
 * the left and right warning texts, and it finishes the activity when time runs out.
 */
package com.valrador.camera3d.vralbum;

import android.os.CountDownTimer;
import android.util.Log;

import com.valrador.uo.vn.vrcamera.R;

class BackWarningTimer extends CountDownTimer {
    final VRAlbumActivity activity;

    BackWarningTimer(VRAlbumActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2500 ms left shows as 2 seconds.
        Log.d("VRAlbumActivity", "onTick  " + millisUntilFinished / 1000);
        activity.backWarnLeftText.setText(String.format(activity.getResources().getString(R.string.vr_back_warnig_new),
                millisUntilFinished / 1000));
        activity.backWarnRightText.setText(String.format(activity.getResources().getString(R.string.vr_back_warnig_new),
                millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
