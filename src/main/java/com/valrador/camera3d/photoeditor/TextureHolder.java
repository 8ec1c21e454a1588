package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * One photo as a GL texture. allocate() only records a size (it may run before layout, with 0 x 0,
 * and off the GL thread); setBitmap() runs on the GL thread, makes the texture on first use and
 * uploads the pixels, so the bitmap may be recycled once it returns.
 */
public class TextureHolder {

    private int textureId;
    private int width;
    private int height;
    private Bitmap bitmap;

    private TextureHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static TextureHolder allocate(int width, int height) {
        return new TextureHolder(width, height);
    }

    public void setBitmap(Bitmap bitmap, int width, int height) {
        // The texture name is made once, on the first upload, so allocate() needs no GL context.
        if (textureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering without mipmaps and clamped edges keep a texture of any size, not only
        // powers of two, complete under GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // GL keeps its own copy of the pixels, which is why the bitmap may be recycled afterwards,
        // though getBitmap() still returns it.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        this.bitmap = bitmap;
        // The size given here replaces the one from allocate().
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Deletes the texture and drops the bitmap; the holder is not used afterwards.
     */
    public void release() {
        if (textureId != 0) {
            // Needs the GL thread with the context still current.
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = 0;
        }
        bitmap = null;
    }
}
