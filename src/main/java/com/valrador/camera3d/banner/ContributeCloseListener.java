/*
 * Finishes the held ContributeActivity when the view this listener is attached to is clicked.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class ContributeCloseListener implements View.OnClickListener {

    final ContributeActivity activity;

    ContributeCloseListener(ContributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
