/*
 * When the stereo photo view reports its photo ready, this listener schedules
 * HideStereoControlsTask to call the activity's hideLoading after 4000 ms.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.photoeditor.PhotoView;

import java.util.Timer;

class StereoPreviewIdleListener implements PhotoView.PhotoViewListener {

    final CloudStereoPreviewActivity activity;

    StereoPreviewIdleListener(CloudStereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoReady() {
        // A new Timer is created for each ready event, so each event gets its own four-second
        // countdown.
        new Timer().schedule(new HideStereoControlsTask(this), 4000);
    }
}
