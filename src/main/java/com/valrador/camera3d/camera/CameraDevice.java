/*
 * Adapts an android.hardware.Camera so that its callbacks carry the wrapping CameraProxy instead
 * of the raw Camera. Each callback setter and takePicture wrap the caller's callback in an Android
 * listener. When the camera fires, that listener passes the work to post, which queues it on the
 * caller's Handler. With a null handler it runs the work at once on the camera's own callback
 * thread. Proxies can only be built inside this package and are freed through release, so one
 * proxy owns one opened camera for its lifetime.
 */
package com.valrador.camera3d.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * The camera device as the photo fragments see it: {@link CameraProxy} wraps one opened
 * android.hardware.Camera and hands its callbacks to the fragment's handler, with the fragment's
 * own callback types declared here.
 */
public class CameraDevice {

    /** Reports why a camera could not be opened. */
    public interface CameraOpenErrorCallback {
        /**
         * Called when device policy has turned the camera off; CameraManager.open then returns
         * null.
         */
        void onCameraDisabled(int cameraId);

        /**
         * Called when Camera.open threw; the id is the one that was requested.
         */
        void onDeviceOpenFailure(int cameraId);
    }

    public interface FaceDetectionCallback {
        void onFacesDetected(Camera.Face[] faces, CameraProxy camera);
    }

    public interface ShutterCallback {
        void onShutter(CameraProxy camera);
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean focused, CameraProxy camera);
    }

    public interface ContinuousFocusCallback {
        void onAutoFocusMoving(boolean moving, CameraProxy camera);
    }

    /** Status listener of the device; the fragments only ever clear it. */
    public interface StatusCallback {
    }

    /**
     * Runs the task on the handler's thread, or at once when there is no handler.
     */
    static void post(Handler handler, Runnable task) {
        // A null handler makes the callback run synchronously on whatever thread the camera
        // delivered it on, before the camera's listener returns.
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * One opened camera. Callbacks given with a handler are delivered on that handler.
     */
    public static class CameraProxy {
        /**
         * The one camera this proxy forwards to; calls on it fail once release has run.
         */
        private final Camera camera;

        /**
         * Package-private, so proxies come from CameraManager.open, which also tracks which camera
         * id is open.
         */
        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        /**
         * Calls made directly on the returned Camera skip the handler forwarding done by this
         * class.
         */
        public Camera getCamera() {
            return camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        /**
         * Camera rejects unsupported values by throwing a RuntimeException, which reaches the
         * caller unchanged.
         */
        public void setParameters(Camera.Parameters parameters) {
            camera.setParameters(parameters);
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        public void autoFocus(final Handler handler, final AutoFocusCallback callback) {
            // Each call registers a fresh one-shot listener, and the result reaches callback on
            // handler with this proxy in place of the raw Camera.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean success, Camera c) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onAutoFocus(success, CameraProxy.this);
                        }
                    });
                }
            });
        }

        /**
         * The picture is requested without a postview image, which most drivers do not deliver;
         * the postview callback is therefore not called.
         */
        public void takePicture(Handler handler, ShutterCallback shutter, PictureCallback raw,
                PictureCallback postview, PictureCallback jpeg) {
            // A null callback stays null, so the camera skips that stage rather than calling a
            // forwarder with nothing to forward to. The three-argument Camera.takePicture is used,
            // which takes only the shutter, raw and JPEG callbacks.
            camera.takePicture(shutter == null ? null : new ShutterForwarder(handler, shutter),
                    raw == null ? null : new PictureForwarder(handler, raw),
                    jpeg == null ? null : new PictureForwarder(handler, jpeg));
        }

        public void setFaceDetectionCallback(final Handler handler,
                final FaceDetectionCallback callback) {
            // Null unregisters the camera's listener instead of wrapping null, so later detections
            // are delivered nowhere.
            if (callback == null) {
                camera.setFaceDetectionListener(null);
                return;
            }
            // The faces array is handed on by reference and is not copied here.
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(final Camera.Face[] faces, Camera c) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFacesDetected(faces, CameraProxy.this);
                        }
                    });
                }
            });
        }

        public void startFaceDetection() {
            camera.startFaceDetection();
        }

        public void stopFaceDetection() {
            camera.stopFaceDetection();
        }

        public void setAutoFocusMoveCallback(final Handler handler,
                final ContinuousFocusCallback callback) {
            // As with face detection, null clears the camera's listener rather than wrapping null.
            if (callback == null) {
                camera.setAutoFocusMoveCallback(null);
                return;
            }
            // start is true when a continuous-focus move begins and false when it stops.
            camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(final boolean start, Camera c) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onAutoFocusMoving(start, CameraProxy.this);
                        }
                    });
                }
            });
        }

        /**
         * The device reports no status; nothing is kept.
         */
        public void setStatusCallback(Handler handler, StatusCallback callback) {
        }

        /**
         * Unlike the callbacks above, this setter and the next two hand their listeners straight
         * to the Camera. Those listeners therefore run on the camera's callback thread and receive
         * the raw Camera.
         */
        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            camera.setZoomChangeListener(listener);
        }

        public void setErrorCallback(Camera.ErrorCallback callback) {
            camera.setErrorCallback(callback);
        }

        /**
         * setPreviewCallback calls back for every preview frame until it is cleared with null.
         */
        public void setPreviewDataCallback(Camera.PreviewCallback callback) {
            camera.setPreviewCallback(callback);
        }

        /**
         * Frees the hardware; CameraManager.releaseCamera calls this and then drops the proxy and
         * resets the open id.
         */
        void release() {
            camera.release();
        }

        /**
         * Keeps the handler and callback of one takePicture call, so the shutter event is posted
         * with this proxy as its argument.
         */
        private final class ShutterForwarder implements Camera.ShutterCallback {
            private final Handler handler;
            private final ShutterCallback callback;

            ShutterForwarder(Handler handler, ShutterCallback callback) {
                this.handler = handler;
                this.callback = callback;
            }

            @Override
            public void onShutter() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onShutter(CameraProxy.this);
                    }
                });
            }
        }

        /**
         * Used for both the raw and the JPEG stage; each instance posts the bytes it receives to
         * its own callback.
         */
        private final class PictureForwarder implements Camera.PictureCallback {
            private final Handler handler;
            private final PictureCallback callback;

            PictureForwarder(Handler handler, PictureCallback callback) {
                this.handler = handler;
                this.callback = callback;
            }

            @Override
            public void onPictureTaken(final byte[] data, Camera c) {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureTaken(data, CameraProxy.this);
                    }
                });
            }
        }
    }
}
