package com.valrador.camera3d.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

/**
 * Holds the one camera the app has open at a time, and answers questions about the device's
 * cameras.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static CameraManager instance;

    private CameraDevice.CameraProxy cameraProxy;
    /**
     * -1 while nothing is open; it is always changed together with cameraProxy.
     */
    private int openCameraId = -1;

    /**
     * Synchronized so that two threads asking at once cannot create two managers.
     */
    public static synchronized CameraManager instance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The info of every camera, indexed by camera id.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo[] infos = new Camera.CameraInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, infos[i]);
        }
        return infos;
    }

    /**
     * Opens the camera, or returns the one already open with that id. A camera of another id is
     * released first. Returns null after telling the callback why the camera can't be had.
     */
    public synchronized CameraDevice.CameraProxy open(Context context, int cameraId,
            CameraDevice.CameraOpenErrorCallback callback) {
        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any device admin has disabled the camera.
        if (dpm != null && dpm.getCameraDisabled(null)) {
            if (callback != null) {
                callback.onCameraDisabled(cameraId);
            }
            return null;
        }
        // Only one camera is held at a time; a different id releases the open one first.
        if (cameraProxy != null && openCameraId != cameraId) {
            releaseCamera();
        }
        if (cameraProxy == null) {
            try {
                cameraProxy = new CameraDevice.CameraProxy(Camera.open(cameraId));
                // Set only after Camera.open succeeded, so a failure leaves both fields in the
                // released state.
                openCameraId = cameraId;
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect camera " + cameraId, e);
                if (callback != null) {
                    callback.onDeviceOpenFailure(cameraId);
                }
                return null;
            }
        }
        return cameraProxy;
    }

    public synchronized void releaseCamera() {
        if (cameraProxy != null) {
            cameraProxy.release();
            cameraProxy = null;
            openCameraId = -1;
        }
    }
}
