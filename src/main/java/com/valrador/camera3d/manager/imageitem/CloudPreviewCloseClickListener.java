/*
 * Click handler that closes the cloud preview screen by finishing its activity when the attached
 * view is tapped.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class CloudPreviewCloseClickListener implements View.OnClickListener {

    final CloudPreviewActivity activity;

    CloudPreviewCloseClickListener(CloudPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
