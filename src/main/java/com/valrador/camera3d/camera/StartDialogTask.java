package com.valrador.camera3d.camera;

import java.util.TimerTask;

/**
 * Closes the "move the phone" hint after its time.
 */
class StartDialogTask extends TimerTask {
    final S3dPhotoFragment fragment;

    StartDialogTask(S3dPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so the dismissal goes through handler2 instead of touching the
        // dialog.
        fragment.handler2.sendEmptyMessage(S3dPhotoFragment.MSG_DISMISS_DIALOG);
    }
}
