/*
 * Back button handler that finishes the location screen without setting a result, so a caller
 * waiting for one gets RESULT_CANCELED.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class SetLocationBackListener implements View.OnClickListener {
    final SetLocationActivity activity;
    SetLocationBackListener(SetLocationActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
