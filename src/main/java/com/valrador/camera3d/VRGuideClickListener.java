/*
 * Click handler that ends the VR guide through the activity's finishGuide, whichever view was
 * clicked.
 */
package com.valrador.camera3d;

import android.view.View;

class VRGuideClickListener implements View.OnClickListener {
    final VRGuideActivity activity;

    VRGuideClickListener(VRGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishGuide();
    }
}
