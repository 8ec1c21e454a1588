package com.valrador.camera3d.camera;

import android.view.View;

/**
 * A tap on the help animation closes it.
 */
class HelpAnimClickListener implements View.OnClickListener {
    final PhotoBaseFragment fragment;

    HelpAnimClickListener(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so any view of the help animation can share this listener.
        fragment.hideHelpAnim();
    }
}
