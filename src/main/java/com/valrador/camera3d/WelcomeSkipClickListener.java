/*
 * Skip button handler that leaves the splash at once through skipToNext, which also cancels the
 * pending jump and the countdown.
 */
package com.valrador.camera3d;

import android.view.View;

class WelcomeSkipClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeSkipClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.skipToNext();
    }
}
