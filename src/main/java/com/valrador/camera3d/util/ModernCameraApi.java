/*
 * CameraApi built on the per-id Camera calls. Facing lookups scan camera ids in order and use the
 * first match, or -1 when none matches. Orientation info is copied field by field into the
 * caller's object.
 */
package com.valrador.camera3d.util;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

/**
 * APIs that are supported by 2.3 and higher versions of Android.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraApi implements CameraProvider.CameraApi {

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    public Camera openDefaultCamera() {
        // Camera id 0 is used as the default.
        return Camera.open(0);
    }

    public boolean hasCameraFacing(int facing) {
        return findCameraIdByFacing(facing) != -1;
    }

    public Camera openCameraByFacing(int facing) {
        // When no camera has the requested facing, the -1 from the lookup is passed to Camera.open
        // as it is.
        return Camera.open(findCameraIdByFacing(facing));
    }

    public void getCameraInfo(int cameraId, CameraProvider.CameraOrientationInfo orientationInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        orientationInfo.facing = info.facing;
        orientationInfo.orientation = info.orientation;
    }

    /**
     * One CameraInfo is reused across the loop, and the first match wins: with back cameras at ids
     * 0 and 2, the result is 0.
     */
    private int findCameraIdByFacing(int facing) {
        int result = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                result = i;
                break;
            }
        }
        return result;
    }
}
