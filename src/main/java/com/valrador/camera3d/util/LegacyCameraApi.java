/*
 * CameraApi for platforms without per-id camera queries. It treats the device as having at most
 * one back camera, detected through the FEATURE_CAMERA system feature and opened with the
 * no-argument Camera.open. It reports fixed facing and orientation values.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class LegacyCameraApi implements CameraProvider.CameraApi {
    private final Context context;

    public LegacyCameraApi(Context context) {
        this.context = context;
    }

    public int getCameraCount() {
        // Reports 1 if the camera feature is present, otherwise 0.
        return hasCameraFeature() ? 1 : 0;
    }

    public Camera openCamera(int cameraId) {
        // Ignores the given camera id
        return Camera.open();
    }

    public Camera openDefaultCamera() {
        return Camera.open();
    }

    public boolean hasCameraFacing(int facing) {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK && hasCameraFeature();
    }

    public Camera openCameraByFacing(int facing) {
        // Any facing other than back returns null instead of opening a camera.
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.open() : null;
    }

    public void getCameraInfo(int cameraId, CameraProvider.CameraOrientationInfo info) {
        // Fixed values: back-facing with orientation 90, for any cameraId.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    private boolean hasCameraFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
