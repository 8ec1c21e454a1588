package com.valrador.camera3d.manager.imageitem;

import android.view.View;

/**
 * Asks before leaving the movie or effect picking; the dialog's confirm leaves through exitPage.
 */
class LeaveClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    LeaveClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaving waits for the dialog; this click itself drops no picks.
     */
    @Override
    public void onClick(View v) {
        activity.showLeaveConfirm();
    }
}
