/*
 * Maps each choice on the tools view's flash panel to the flash index that
 * PhotoBaseFragment.applyFlashIndex applies, using the numbering in the class comment below.
 */
package com.valrador.camera3d.camera;

import com.valrador.camera3d.widget.ToolsView;

/**
 * The flash panel's choices: 0 off, 1 auto, 2 on, as in pref_camera_flashmode_entryvalues.
 */
class FlashModeClickListener implements ToolsView.FlashClickListener {
    final PhotoBaseFragment fragment;

    FlashModeClickListener(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFlashAuto() {
        fragment.applyFlashIndex(1);
    }

    @Override
    public void onFlashOn() {
        fragment.applyFlashIndex(2);
    }

    @Override
    public void onFlashOff() {
        fragment.applyFlashIndex(0);
    }
}
