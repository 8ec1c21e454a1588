/*
 * UI-thread message handler for StereoPreview2Activity. Message 1 refreshes the controls and the
 * play and upload buttons after an image is shown, message 2 closes the activity, and message 4
 * dismisses the loading dialog and cancels pending requests.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrador.camera3d.widget.LoadingDialog;

class PreviewHandler extends Handler {
    final StereoPreview2Activity activity;

    PreviewHandler(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Sent by BitmapLoadCallback once a bitmap is displayed; the controls are shown first
            // if they are hidden.
            case 1:
                if (!this.activity.controlsVisible) {
                    this.activity.showControls();
                }
                // A checked item shows the play button and hides a visible upload button; an
                // unchecked one hides the play button.
                if (this.activity.imageList.get(this.activity.position).checked) {
                    this.activity.playButton.setVisibility(View.VISIBLE);
                    if (this.activity.uploadButton.getVisibility() == View.VISIBLE) {
                        this.activity.uploadButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    this.activity.playButton.setVisibility(View.INVISIBLE);
                    if (this.activity.uploadButton.getVisibility() == View.INVISIBLE) {
                        if (!this.activity.controlsVisible) {
                            this.activity.uploadButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case 2://回上一个activity
                // StereoDialogConfirm sends this 500 ms after the last image is deleted.
                this.activity.finish();
                break;
            case 4:
                LoadingDialog.dismiss();
                // Only requests queued with this same tag are cancelled.
                this.activity.requestQueue.cancelAll("StereoPreview2Activity");
                break;
            default:
                break;
        }
    }
}
