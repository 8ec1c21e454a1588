/*
 * Holds a bitmap with a float ratio that defaults to 0, and builds ARGB_8888 bitmaps from int
 * pixel arrays.
 */
package com.valrador.camera3d.photoeditor.image;

import android.graphics.Bitmap;

import com.valrador.camera3d.util.DebugLog;

public class ProcessedImage {
    Bitmap bitmap;
    float ratio = 0;
    public ProcessedImage() {}
    public ProcessedImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public ProcessedImage( Bitmap bitmap, float ratio ) {
    	this.bitmap = bitmap;
    	this.ratio = ratio;
    }
    public Bitmap getBitmap() {
        return null;
    }
    
    /**
     * Returns null instead of throwing when allocation runs out of memory. The pixels array must
     * hold at least width*height entries, read row by row with stride width.
     */
    public Bitmap createBitmapFromPixels( int[] pixels, int width, int height ) 
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        catch (OutOfMemoryError error) 
        {
            DebugLog.logError("ImageProcessor", error.toString());
            bitmap = null;
        }
        return bitmap;
    }
}
