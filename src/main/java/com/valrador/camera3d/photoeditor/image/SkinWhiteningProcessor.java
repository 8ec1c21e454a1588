package com.valrador.camera3d.photoeditor.image;

import android.graphics.Bitmap;

import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;

/**
 * One-key beauty: whitens and smooths the skin in one native pass. Both levels run from 0 to 1.
 */
public class SkinWhiteningProcessor extends ProcessedImage {
    private final float whiteLevel;

    public SkinWhiteningProcessor(Bitmap bitmap, float skinLevel, float whiteLevel) {
        super(bitmap, skinLevel);
        this.whiteLevel = whiteLevel;
    }

    /**
     * Null when the native call reports an error.
     */
    @Override
    public Bitmap getBitmap() {
        // ratio is the smoothing level given to super; whiteLevel is the whitening level. Both run
        // from 0 to 1.
        int[] pixels = LibImgFun.faceWhiteningAndSanding(new Info(), bitmap, ratio, whiteLevel);
        // Any non-zero code is a failure, and the returned pixels are not used.
        if (Info.errCode != 0) {
            return null;
        }
        return createBitmapFromPixels(pixels, Info.width, Info.height);
    }
}
