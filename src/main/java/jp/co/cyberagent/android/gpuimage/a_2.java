package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrador.camera3d.camera.CameraDevice;
import com.valrador.camera3d.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The app's own GPUImage, over the GPUImage library: it shows the camera preview through a GPU
 * filter on a GLSurfaceView and keeps the last preview frame, filters single bitmaps, and saves a
 * bitmap as a JPEG in the folder and under the name the caller gives.
 */
public class a_2 {
    private static final String TAG = "a_2";
    private static final int JPEG_QUALITY = 95;

    /**
     * Told where a save went: a(String) gets the saved file's path (null when it could not be
     * written).
     */
    public interface d {
        /**
         * This class calls only this method, once per save, on callbackHandler's thread.
         */
        void a(String path);

        void a(Uri uri);
    }

    private final Context context;
    /** Save results are delivered on this handler's thread. */
    private final Handler callbackHandler;
    private final FrameRenderer renderer;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;
    private Camera camera;

    public a_2(Context context) {
        this(context, null);
    }

    public a_2(Context context, Handler handler) {
        this.context = context;
        // Without a handler, results go to the main thread.
        callbackHandler = new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper());
        filter = new GPUImageFilter();
        renderer = new FrameRenderer(filter);
    }

    /**
     * Draws on the view from now on.
     */
    public void a(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil, as the RGBA_8888
        // surface format below requires.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.getHolder().setFormat(PixelFormat.RGBA_8888);
        view.setRenderer(renderer);
        // The view draws only on request until a camera preview starts.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    /**
     * Sets the filter of the preview, of filterBitmap and of the saves.
     */
    public void a(GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
        // A view drawing only on request would otherwise keep showing the old filter.
        requestRender();
    }

    /**
     * Sets the filter, as a(GPUImageFilter).
     */
    public void b(GPUImageFilter filter) {
        a(filter);
    }

    /**
     * Turns and flips the camera preview.
     */
    public void a(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        renderer.setRotationCamera(rotation, flipHorizontal, flipVertical);
    }

    /**
     * Shows the camera's preview, and keeps its frames.
     */
    public void a(CameraDevice.CameraProxy cameraProxy, Handler handler) {
        camera = cameraProxy.getCamera();
        if (glSurfaceView != null) {
            // Frames keep arriving, so the view redraws continuously while the preview runs.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        // The renderer is the preview callback, so onPreviewFrame both draws and keeps each frame.
        camera.setPreviewCallback(renderer);
        renderer.setUpSurfaceTexture(camera);
    }

    /**
     * Lets go of the camera before it is released.
     */
    public void b() {
        if (camera != null) {
            // No frames reach the renderer after this, so the camera can be released.
            camera.setPreviewCallback(null);
            camera = null;
        }
        if (glSurfaceView != null) {
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * Pausing: the frames kept so far are dropped.
     */
    public void c() {
        // The kept frame goes first, so getLastFrame returns null from now on.
        renderer.clearLastFrame();
        renderer.deleteImage();
    }

    /**
     * Clears the picture, so the next preview starts on an empty view.
     */
    public void d() {
        renderer.deleteImage();
        requestRender();
    }

    public FrameRenderer getRenderer() {
        return renderer;
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    private boolean isPlainFilter() {
        // Only the exact base class counts as plain; any subclass is run as a filter, and a null
        // filter counts as plain.
        return filter == null || filter.getClass() == GPUImageFilter.class;
    }

    /**
     * The bitmap drawn through the current filter, off screen.
     */
    public Bitmap filterBitmap(Bitmap bitmap) {
        // While the preview runs, this must not be called on the GL thread: the latch is counted
        // down there and would never open.
        if (camera != null) {
            // The preview lets go of the filter on its own GL thread before the off-screen pass.
            final CountDownLatch released = new CountDownLatch(1);
            // The preview switches to a plain filter, and the latch opens once a draw has run that
            // change.
            renderer.setFilter(new GPUImageFilter());
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    released.countDown();
                }
            });
            requestRender();
            try {
                released.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the flag is set again and the off-screen pass
                // still runs.
                Thread.currentThread().interrupt();
            }
        }
        GPUImage image = new GPUImage(context);
        image.setFilter(filter);
        Bitmap result = image.getBitmapWithFilterApplied(bitmap);
        // The off-screen pass ended with the filter's GL program; the preview builds it again.
        renderer.setFilter(filter);
        return result;
    }

    /**
     * Saves the bitmap, through the current filter, as folder/name, as a(Bitmap, String, String,
     * d) does; with comment set the JPEG gets the app's EXIF tags.
     */
    public void saveBitmap(Bitmap bitmap, String folder, String name, boolean comment, d callback) {
        // Each save runs on its own thread; a null callback just drops the result.
        new SaveThread(bitmap, folder, name, comment, callback).start();
    }

    /**
     * Saves the bitmap, through the current filter, as a JPEG file folder/name, making the folder
     * if needed, and tells the callback the path on the thread this was made for.
     */
    public void a(Bitmap bitmap, String folder, String name, d callback) {
        saveBitmap(bitmap, folder, name, false, callback);
    }

    /**
     * Writes the file; a write that fails deletes the file it opened and gives null.
     */
    private String save(Bitmap bitmap, String folder, String name, boolean comment) {
        File file = null;
        try {
            // A plain filter needs no pass, so the bitmap is written as given.
            Bitmap picture = isPlainFilter() ? bitmap : filterBitmap(bitmap);
            File dir = new File(folder);
            // The result is not checked: a folder that could not be made fails at the
            // FileOutputStream below, as an IOException.
            dir.mkdirs();
            file = new File(dir, name);
            // From here on, any failure deletes this file below.
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (comment) {
                    BitmapUtil.writeExifJpeg(picture, out, file.getAbsolutePath());
                } else {
                    picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                }
            } finally {
                out.close();
            }
            // An empty file counts as a failure: it is deleted and null returned.
            if (file.length() > 0) {
                // The media scanner is told of the new file so the gallery can show it.
                MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
                        null, null);
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + folder + "/" + name, e);
        } catch (RuntimeException e) {
            Log.e(TAG, "save failed: " + folder + "/" + name, e);
        }
        if (file != null) {
            file.delete();
        }
        return null;
    }

    private final class SaveThread extends Thread {
        private final Bitmap bitmap;
        private final String folder;
        private final String name;
        private final boolean comment;
        private final d callback;

        SaveThread(Bitmap bitmap, String folder, String name, boolean comment, d callback) {
            this.bitmap = bitmap;
            this.folder = folder;
            this.name = name;
            this.comment = comment;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The write runs here, off the caller's thread; only the callback goes to
            // callbackHandler.
            final String path = save(bitmap, folder, name, comment);
            if (callback != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(path);
                    }
                });
            }
        }
    }

    /**
     * The preview renderer; it also keeps the last camera frame.
     */
    public static class FrameRenderer extends GPUImageRenderer {
        private byte[] lastFrame;
        private int frameWidth;
        private int frameHeight;

        FrameRenderer(GPUImageFilter filter) {
            super(filter);
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The frame and its size are kept together under one lock, so getLastFrame never pairs
            // a frame with another frame's size.
            synchronized (this) {
                lastFrame = data;
                frameWidth = size.width;
                frameHeight = size.height;
            }
            onPreviewFrame(data, size.width, size.height);
        }

        synchronized void clearLastFrame() {
            lastFrame = null;
        }

        /**
         * The last camera frame, turned and flipped as the preview shows it; null before the
         * first frame.
         */
        public Bitmap getLastFrame() {
            byte[] frame;
            int width;
            int height;
            // A snapshot is taken under the lock and decoded outside it, so the preview callback
            // is not held up.
            synchronized (this) {
                frame = lastFrame;
                width = frameWidth;
                height = frameHeight;
            }
            // NV21 needs width*height*3/2 bytes, for example 460800 for 640x480; shorter data
            // gives null.
            if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(frame, width, height), width, height,
                    Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            // Rotation comes first, then the flips, as the preview applies them.
            matrix.postRotate(getRotation().asInt());
            if (isFlippedHorizontally()) {
                matrix.postScale(-1, 1);
            }
            if (isFlippedVertically()) {
                matrix.postScale(1, -1);
            }
            // With no rotation and no flip, the decoded bitmap is returned without a copy.
            if (matrix.isIdentity()) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        /**
         * Camera frames are NV21: a full-size luma plane, then interleaved V and U at half size.
         */
        private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
            int frameSize = width * height;
            int[] argb = new int[frameSize];
            for (int row = 0; row < height; row++) {
                // Each chroma row serves two luma rows, so row >> 1 picks it.
                int uvRow = frameSize + (row >> 1) * width;
                for (int col = 0; col < width; col++) {
                    int y = Math.max(0, (nv21[row * width + col] & 0xff) - 16);
                    // Two neighbouring columns share one V,U pair; col & ~1 rounds down to its
                    // even index, V first.
                    int uv = uvRow + (col & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    // Channels are fixed-point with 10 fraction bits: a luma byte of 235 with no
                    // chroma gives 1192 * 219 = 261048, whose bits 10 to 17 are 254.
                    int y1192 = 1192 * y;
                    int r = clamp(y1192 + 1634 * v);
                    int g = clamp(y1192 - 833 * v - 400 * u);
                    int b = clamp(y1192 + 2066 * u);
                    // The shifts take bits 10 to 17 of each channel straight into its byte of the
                    // pixel.
                    argb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000)
                            | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                }
            }
            return argb;
        }

        private static int clamp(int value) {
            // 262143 is the largest 18-bit value, so each channel's top byte never goes past 255.
            return value < 0 ? 0 : (value > 262143 ? 262143 : value);
        }
    }
}
