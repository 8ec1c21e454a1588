/*
 * Runs on a Timer thread and reads the preference there, defaulting to true. Only when the
 * preference is set does it move to the UI thread to open the fragment's start dialog.
 */
package com.valrador.camera3d.camera;

import android.app.Activity;

import com.valrador.camera3d.util.PrefsHelper;

import java.util.TimerTask;

/**
 * Shows the "move the phone" hint, unless the user asked not to be warned again.
 */
class ShowMoveHintTask extends TimerTask {
    final S3dPhotoFragment fragment;

    ShowMoveHintTask(S3dPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final Activity activity = fragment.getActivity();
        // A fragment that is no longer attached has no activity, so the task stops here.
        if (activity == null) {
            return;
        }
        if (PrefsHelper.getBooleanWithDefault(activity, S3dPhotoFragment.PREF_MOVE_MOBILE_KEY, true)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked again on the UI thread, because the fragment may have paused
                    // after the task was posted.
                    if (fragment.isResumed()) {
                        fragment.showStartDialog();
                    }
                }
            });
        }
    }
}
