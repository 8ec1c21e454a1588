package com.valrador.camera3d.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera with a real picture: ShadowCamera hands empty JPEG bytes to takePicture;
 * this one hands the bytes the test gave, and can fail to open.
 */
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {
    /**
     * Static, so every camera opened in a test hands out the same bytes. It starts empty.
     */
    static byte[] jpeg = new byte[0];
    /**
     * Also static. CameraRig.setUp sets it back to false before each test.
     */
    static boolean failOpen;

    @Implementation
    protected static Camera open(int cameraId) {
        if (failOpen) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    /**
     * Runs synchronously: shutter first, then the JPEG. The raw callback is never called, and the
     * camera argument is null.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpegCallback != null) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }
}
