package com.valrador.camera3d.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * The picture settings every photo starts from.
 */
public class CameraParamsHelper {
    private static final int JPEG_QUALITY = 90;
    /**
     * The widest picture taken. Two shots are put side by side for a 3D photo, so the pair stays
     * within 4096 pixels.
     */
    private static final int MAX_PICTURE_WIDTH = 2048;

    /**
     * Picks the largest picture size not wider than MAX_PICTURE_WIDTH (the smallest one if all
     * are wider) and the JPEG quality.
     */
    public static void applyDefaults(Context context, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size best = null;
        Camera.Size smallest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Sizes are compared by area. For example, 2048x1536 (3145728 pixels) beats
                // 1920x1080 (2073600).
                if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                    smallest = size;
                }
                // Only the width is capped; the height may be anything.
                if (size.width <= MAX_PICTURE_WIDTH
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        // If every size is wider than the cap, the smallest is used. A null or empty list leaves
        // the picture size unchanged.
        if (best == null) {
            best = smallest;
        }
        if (best != null) {
            parameters.setPictureSize(best.width, best.height);
        }
        parameters.setJpegQuality(JPEG_QUALITY);
    }
}
