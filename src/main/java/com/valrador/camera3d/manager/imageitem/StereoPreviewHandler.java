/*
 * Message handler for the first preview activity. Message 1, sent by the image load callback after
 * a bitmap loads, shows the controls if they are hidden and sets the play button from the current
 * item's checked flag; message 2 finishes the activity.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrador.camera3d.model.StereoImageItem;

class StereoPreviewHandler extends Handler {
    final StereoPreviewActivity activity;

    StereoPreviewHandler(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (!this.activity.controlsVisible) {
                this.activity.showControls();
            }
            // A checked item shows the play button and hides the upload button if it is visible;
            // an unchecked item hides the play button.
            if (((StereoImageItem) this.activity.images.get(this.activity.position)).checked) {
                this.activity.playButton.setVisibility(View.VISIBLE);
                if (this.activity.uploadButton.getVisibility() == View.VISIBLE) {
                    this.activity.uploadButton.setVisibility(View.INVISIBLE);
                }
            } else {
                this.activity.playButton.setVisibility(View.INVISIBLE);
                if (this.activity.uploadButton.getVisibility() == View.INVISIBLE && !this.activity.controlsVisible) {
                }
            }
        } else if (msg.what == 2) {
            // Sent with a delay by the delete confirmation once the last image has been removed.
            this.activity.finish();
        }
    }
}
