/*
 * Picks one CameraApi at construction from the SDK level and sends every camera query and open
 * call through it. The front and back helpers pass the matching Camera.CameraInfo facing constant.
 * getDisplayOrientation and getPictureOrientation both read facing and sensor orientation through
 * getCameraInfo. They combine those values with the screen rotation or the device rotation to get
 * a rotation in degrees from 0 to 359.
 */
package com.valrador.camera3d.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * A class can provide sdk-compatible camera related API.
 */
public class CameraProvider {

    /**
     * Provide compatible APIs between pre 2.3 and 2.3 or higher devices.
     */
    public interface CameraApi {
        int getCameraCount();
        Camera openCamera(int cameraId);
        Camera openDefaultCamera();
        Camera openCameraByFacing(int facing);
        /**
         * Fills the caller's object instead of returning a new one.
         */
        void getCameraInfo(int cameraId, CameraOrientationInfo orientationInfo);
        boolean hasCameraFacing(int facing);
    }

    /**
     * This class is used to return combined camera facing and orientation information.
     */
    public static class CameraOrientationInfo {
        /**
         * Holds a Camera.CameraInfo facing constant.
         */
        public int facing;
        /**
         * Holds the sensor orientation in degrees.
         */
        public int orientation;
    }

    private final CameraApi api;

    @SuppressWarnings("deprecation")
    public CameraProvider(Context context) {
        // GINGERBREAD or newer uses per-id camera queries. Older platforms get the legacy API,
        // which reports at most one back camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            api = new ModernCameraApi();
        } else {
            api = new LegacyCameraApi(context);
        }
    }

    public int getCameraCount() {
        return api.getCameraCount();
    }

    public Camera openCamera(int cameraId) {
        return api.openCamera(cameraId);
    }

    public Camera openDefaultCamera() {
        return api.openDefaultCamera();
    }

    public Camera openFrontCamera() {
        // With the legacy API this returns null, because it only opens back cameras.
        return api.openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openBackCamera() {
        return api.openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return api.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return api.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void getCameraInfo(int cameraId, CameraOrientationInfo orientationInfo) {
        api.getCameraInfo(cameraId, orientationInfo);
    }

    public void setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
    }

    public int getDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        //实际上，这个是screen rotation, 跟camera rotation并不是一样的
        int degrees = 0;
        // A rotation value outside the four cases leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        //要注意，camera rotation跟screen rotation不一样
        int result;
        CameraOrientationInfo orientationInfo = new CameraOrientationInfo();
        getCameraInfo(cameraId, orientationInfo);
        if (orientationInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: with sensor orientation 270 and screen rotation 0, this gives 270, and
            // the next line turns it into (360-270)%360 = 90 to undo the mirrored preview.
            result = (orientationInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative before the modulo: sensor 90 with screen 270
            // gives (90-270+360)%360 = 180.
            result = (orientationInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public int getPictureOrientation(int cameraId, int sensorRotation) {
        // The rotation angle in degrees relative to the orientation of the camera.
        int orientation = 0;
        // An unknown device rotation leaves the result at 0.
        if (sensorRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            CameraOrientationInfo orientationInfo = new CameraOrientationInfo();
            getCameraInfo(cameraId, orientationInfo);

            if (orientationInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front and back use opposite signs: with sensor 270 and device rotation 90, a
                // front camera gives 180, while a back camera with sensor 90 and rotation 90 gives
                // (90+90)%360 = 180.
                orientation = (orientationInfo.orientation - sensorRotation + 360) % 360;
            } else {  // back-facing camera
                orientation = (orientationInfo.orientation + sensorRotation) % 360;
            }
        }
        return orientation;
    }
}
