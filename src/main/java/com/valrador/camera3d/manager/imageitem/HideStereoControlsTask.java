/*
 * Timer task scheduled by the stereo preview's idle listener; when it fires, it calls the preview
 * activity's hideLoading method.
 */
package com.valrador.camera3d.manager.imageitem;

import java.util.TimerTask;

class HideStereoControlsTask extends TimerTask {

    final StereoPreviewIdleListener parent;

    HideStereoControlsTask(StereoPreviewIdleListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.hideLoading();
    }
}
