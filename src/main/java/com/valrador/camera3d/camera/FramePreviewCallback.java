package com.valrador.camera3d.camera;

import android.hardware.Camera;

/**
 * Preview frames before the GPU renderer takes over the preview; they are not used.
 */
class FramePreviewCallback implements Camera.PreviewCallback {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
}
