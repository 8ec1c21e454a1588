package com.valrador.camera3d.photoeditor.image;

import android.graphics.Bitmap;

import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;

/**
 * Skin whitening only; the ratio is the whitening level from 0 to 1.
 */
public class SkinWhitenProcessor extends ProcessedImage {

    public SkinWhitenProcessor(Bitmap bitmap, float whiteLevel) {
        super(bitmap, whiteLevel);
    }

    /**
     * Null when the native call reports an error.
     */
    @Override
    public Bitmap getBitmap() {
        // Info.width and Info.height, read below, are the static fields set by this same call.
        int[] pixels = LibImgFun.facewhitening(new Info(), bitmap, ratio);
        // Any non-zero code is a failure, and the returned pixels are not used.
        if (Info.errCode != 0) {
            return null;
        }
        return createBitmapFromPixels(pixels, Info.width, Info.height);
    }
}
