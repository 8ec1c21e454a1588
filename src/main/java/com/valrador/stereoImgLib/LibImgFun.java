/*
 * Declares the native image-processing entry points as static methods, so no instance is needed.
 * All except makeDynamicEffect return pixel data as an int array, and Handle3dHelper reads
 * errCode, width and height from Info's static fields after its calls.
 */
package com.valrador.stereoImgLib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class LibImgFun {
    static {
        // Both libraries load in this order when the class is first used; a failure is not caught,
        // so the UnsatisfiedLinkError propagates and the class then cannot be used.
        System.loadLibrary("sdmediacodec_jni");
        System.loadLibrary("affineTransform-jni");
    }

    public static native int[] imMerge(Info info, Bitmap imgLeft, Bitmap imgRight);

    public static native int[] imSplit(Info info, Bitmap imgSrc, boolean bLeft);

    public static native int[] changeDisparityBitmap(Info info,
            Bitmap bmpLeft,
            Bitmap bmpRight,
            float offsetX);
    public static native int[] changeDisparity(Info info, int[] imgSrc, int width, int height,
            float offsetX);

    public static native int[] makeSense(Info info,
            Bitmap bmpRgb,
            Bitmap bmpDepth,
            boolean bLeft,
            boolean bSense);

    public static native int[] faceSkinSanding(Info info, Bitmap bmpSrc, float skinLevel);

    public static native int[] facewhitening(Info info, Bitmap bmpSrc, float whiteningness);

    public static native int[] faceWhiteningAndSanding(Info info,
            Bitmap bmpSrc,
            float skinLevel,
            float whiteningness);

    public static native boolean makeDynamicEffect(Info info, Bitmap bmpSrc,
            String temporaryPath,
            String strPath, String strAudioPath, boolean lastOne,
            Context context,
            AssetManager am);

    public static native int[] affineTransform(Info info, int[] imgLeft, int[] imgRight, int width,
            int height);

    /**
     * Handle3dHelper treats the returned array as Info.width by Info.height pixels stored row by
     * row, and uses it only when Info.errCode is 0.
     */
    public static native int[] affineTransformBitmap(Info info, Bitmap imgLeft, Bitmap imgRight);

}
