package com.valrador.camera3d.camera;

import android.view.View;

/**
 * The close button of the help animation.
 */
class HelpCloseClickListener implements View.OnClickListener {
    final PhotoBaseFragment fragment;

    HelpCloseClickListener(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideHelpAnim();
    }
}
