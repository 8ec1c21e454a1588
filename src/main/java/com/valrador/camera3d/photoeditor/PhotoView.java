/*
 * GLSurfaceView that shows one TextureHolder, either flat through an OpenGL ES 2 program or, when
 * a Display3DVR exists and 3D is enabled, through that display. UI-thread work reaches the render
 * thread as Runnables in pendingTasks; onDrawFrame runs one per frame and requests another frame
 * while any remain. setPhoto may rebuild the photo's bitmap as a screen-sized left/right pair,
 * then notifies the listener and, in flat mode, fits or restores zoom and pan. rendererReady opens
 * once onSurfaceCreated has built the GL program, and deviceState records whether the landscape 3D
 * setup has already run.
 */
package com.valrador.camera3d.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;
import android.util.AttributeSet;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.s3dvr.sdk.Display3DVR;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PhotoView extends GLSurfaceView
{


    private PhotoRenderer renderer;
    /**
     * Called from setPhoto on whatever thread runs it, which is the render thread when
     * ApplyPhotoTask is the caller.
     */
    private PhotoViewListener photoViewListener;
    private Context context;


    /**
     * Interface definition for a listener that will be called when photo is
     * ready to display.
     */
    public interface PhotoViewListener
    {

        /**
         * Called after a photo has been set on the renderer.
         */
        public void onPhotoReady ();
    }


    public PhotoView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // Kept closed until onSurfaceCreated opens it, so setPhoto can wait for the GL program.
        rendererReady.close();
        initView();
    }

    /**
     * @param listener
     *            the photoViewListener to set
     */
    public void setPhotoViewListener (PhotoViewListener listener)
    {
        photoViewListener = listener;
    }

    public void setFilter (jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter)
    {

    }

    /**
     * Clearing deviceState lets the next landscape onSurfaceChanged create the 3D display again.
     */
    @Override
    public void onPause() {
        super.onPause();
        deviceState = false;
    }

    public void setDeviceState(boolean state) {
        deviceState = state;
    }

    /**
     * The flag is set even without a display; setPhoto and onDrawFrame take the 3D path only when
     * display3D is also non-null.
     */
    public void enable3D() {
        if (display3D != null)
            display3D.switchTo3D(true);
        enabled3D = true;
    }

    public void disable3D() {
        if (display3D != null)
            display3D.switchTo2D();
        enabled3D = false;
    }

    /**
     * Requires a 3D display, which is null on devices not flagged as 3D phones until a landscape
     * surface change creates one.
     */
    public void showFaceTracking() {
        display3D.showFaceTrackingView();
    }

    public void hideFaceTracking() {
        display3D.hidenFaceTrackingView();
    }

    private Display3DVR display3D = null;
    private boolean enabled3D = false;
    /**
     * True once the landscape 3D setup has run or the surface was created wider than tall;
     * onSurfaceChanged tries to create the display only while it is false.
     */
    private boolean deviceState = false;

    /**
     * On 3D phones the display is created up front. The ES 2 client version is set before
     * setRenderer, as GLSurfaceView requires.
     */
    private void initView ()
    {
        if (Cam3dApp.getInstance().is3dPhone()) {
            display3D = Display3DVR.CreateDisplay3DVR(getContext());
            DebugLog.logVerbose("SDS3D_CENTER_LIB", "fwid = "+ Display3DVR.getICFWID());
            DebugLog.logVerbose("SDS3D_CENTER_LIB", "ICstatus = "+ Display3DVR.checkICStatus());
        }
        renderer = new PhotoRenderer();

        this.setEGLContextClientVersion(2);
        this.setRenderer(renderer);
    }

    protected final ConditionVariable rendererReady = new ConditionVariable();

    /*
     * The renderer will do the following steps in the drawing loop:
     *
     * - Run the runnables in pendingTasks; - Draw the image using OpenGL.
     */

    public RectF getPhotoBounds ()
    {
        // Copies the bounds under the same lock setPhoto uses, so the caller gets a consistent
        // snapshot it can change freely.
        synchronized (renderer.photoBounds)
        {
            return new RectF(renderer.photoBounds);
        }
    }

    /**
     * Tasks run in FIFO order, one per frame, on the render thread; requestRender wakes the view
     * when it is in RENDERMODE_WHEN_DIRTY.
     */
    public void queueRunnable (Runnable r)
    {
        renderer.pendingTasks.add(r);
        requestRender();
    }

    public void removeRunnable (Runnable r)
    {
        renderer.pendingTasks.remove(r);
    }

    /**
     * Drops only tasks not yet taken; a task onDrawFrame has already removed still runs.
     */
    public void clearRunnables ()
    {
        renderer.pendingTasks.clear();
    }

    /**
     * Runs synchronously on the caller's thread.
     */
    public void setPhoto (TextureHolder photo, boolean zooming)
    {
        renderer.setPhoto(photo, zooming);
    }

    public void setScale (float scale)
    {
        renderer.setScale(scale);
    }

    public void setOffset (float x, float y)
    {
        renderer.setOffset(x, y);
    }

    class PhotoRenderer implements Renderer
    {

        /**
         * A Vector, so UI-thread adds and render-thread removals are each synchronized.
         */
        final Vector<Runnable> pendingTasks = new Vector<Runnable>();
        /**
         * Width and height of the current photo, guarded by its own monitor.
         */
        final RectF photoBounds = new RectF();

        private int[] textureIds = new int[1];
        /**
         * Corners of the full clip-space square: bottom-left, bottom-right, top-left, top-right.
         */
        public final float vertexCoords[] =
            { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

        /**
         * One pair per vertex, with the vertical texture coordinate inverted relative to the
         * vertex y.
         */
        public final float textureCoords[] =
            { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

        private final Queue<Runnable> queuedTasks = new LinkedList<Runnable>();
        private final Queue<Runnable> drawQueue = new LinkedList<Runnable>();
        /**
         * Direct buffers in native byte order, 4 bytes per float, as GL attribute pointers need.
         */
        private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private final FloatBuffer textureBuffer;

        int viewWidth, viewHeight;
        TextureHolder currentPhoto;

        GlRenderUtils.GlProgram glProgram;
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;

        public PhotoRenderer()
        {
            // position(0) rewinds after the put so readers start at the first coordinate.
            vertexBuffer.put(vertexCoords).position(0);
            textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
            textureBuffer.put(textureCoords).position(0);
        }

        private void enqueue (Runnable r)
        {
            synchronized (queuedTasks)
            {
                queuedTasks.add(r);
            }
        }

        public void setFilter2 (jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter)
        {
            enqueue(new SetFilterRunnable(this, filter));
        }

        private void runAll (Queue<Runnable> queue)
        {
            synchronized (queue)
            {
                while (!queue.isEmpty())
                {
                    queue.poll().run();
                }
            }
        }

        /**
         * Current zoom and pan; a scale of 0 with zero offsets means the photo is simply fitted to
         * the view.
         */
        float scale, offsetX, offsetY;

        void setPhoto (final TextureHolder photo, final boolean zooming)
        {
            // A null photo counts as 0 x 0, so clearing it marks the bounds as resized unless they
            // were already empty.
            final int width = photo != null ? photo.getWidth() : 0;
            final int height = photo != null ? photo.getHeight() : 0;
            boolean resized;
            synchronized (photoBounds)
            {
                resized = photoBounds.width() != width || photoBounds.height() != height;
                if (resized)
                    photoBounds.set(0, 0, width, height);
            }

            // point stays at 0,0 while the view has no display, which skips the 3D rebuild below.
            Point point = new Point();
            if (null != PhotoView.this.getDisplay()) {
                PhotoView.this.getDisplay().getRealSize(point);
            } else {
                DebugLog.logVerbose("photoview", "Error! PhotoView.this.getDisplay() is null ");
            }
            if (Cam3dApp.getInstance().is3dPhone() && null != display3D && null != photo && null != photo.getBitmap() && point.x != 0) {
                DebugLog.logVerbose("photoview", "setPhoto photo.width "+ photo.getWidth()/2 +" photo.height "+ photo.getHeight());
                // A photo whose halves each exactly match the screen is used as is.
                if (photo.getWidth()/2 == point.x && photo.getHeight() == point.y) {
                    currentPhoto = photo;
                } else {
                    // Canvas twice the screen width: the photo's left half goes into its left
                    // half, and the right half is drawn at an x offset of at least point.x.
                    Bitmap landoutBitmap =  Bitmap.createBitmap(point.x * 2, point.y, Bitmap.Config.ARGB_8888);
                    BitmapUtils bitmpaUtils = new BitmapUtils(context);
                    Bitmap tempBitmap;
                    // Halves that fit are centred unscaled, e.g. screen 1080x1920 and photo
                    // 1600x1200 give 800x1200 halves, leftMargin (1080-800)/2 = 140, topMargin
                    // (1920-1200)/2 = 360, and the right half drawn at x 1080+140 = 1220.
                    if ((photo.getWidth()/2) <= point.x && photo.getHeight() <= point.y) {
                        int leftMargin = (point.x - photo.getWidth() / 2) / 2;
                        int topMargin = (point.y - photo.getHeight()) / 2;
                        int rightMargin = point.x + leftMargin;
                        tempBitmap = bitmpaUtils.composeLayers(landoutBitmap, BitmapUtil.getLeftHalf(photo.getBitmap()), leftMargin, topMargin,BitmapUtil.getRightHalf(photo.getBitmap()), rightMargin, topMargin);
                    } else {
                        // Otherwise both halves are scaled to fit, e.g. photo 4000x3000 on
                        // 1080x1920 gives 0.54, so halves of 1080x1620 are drawn at x 0 and 1080
                        // with topMargin 150.
                        float ruleScale = computeFitScale(photo);
                        Matrix matrix = new Matrix();
                        matrix.setScale(ruleScale, ruleScale);
                        Bitmap tempLeftBitmap = Bitmap.createBitmap(BitmapUtil.getLeftHalf(photo.getBitmap()), 0, 0, photo.getWidth() / 2, photo.getHeight(), matrix, false);
                        Bitmap tempRightBitmap = Bitmap.createBitmap(BitmapUtil.getRightHalf(photo.getBitmap()), 0, 0, photo.getWidth() / 2, photo.getHeight(), matrix, false);
                        int leftMargin = (point.x - tempLeftBitmap.getWidth()) / 2;
                        int topMargin = (point.y - tempLeftBitmap.getHeight()) / 2;
                        int rightMargin = point.x + (point.x - tempLeftBitmap.getWidth()) / 2;
                        tempBitmap = bitmpaUtils.composeLayers(landoutBitmap, tempLeftBitmap, leftMargin, topMargin,tempRightBitmap, rightMargin, topMargin);
                        tempLeftBitmap.recycle();
                        tempRightBitmap.recycle();
                    }
                    // The holder's bitmap becomes the composed canvas, so the photo's reported
                    // width becomes twice the screen width.
                    photo.setBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight());
                    currentPhoto = photo;
                    tempBitmap.recycle();
                }
            } else {
                currentPhoto = photo;
            }


            // Fires on every call, including when the photo is null or unchanged.
            if (photoViewListener != null)
                photoViewListener.onPhotoReady();

            // Flat mode waits up to one second for onSurfaceCreated when the GL program is still
            // missing, then applies the transform.
            if (null == display3D || !enabled3D) {
                if (renderer.glProgram == null) rendererReady.block(1000);
                updateTransform(zooming, resized);
            }

        }

        /**
         * Refits and zeroes zoom and pan when zooming onto a zoomed or panned photo, or when the
         * size changed and nothing is zoomed or panned; otherwise reapplies the stored scale, or
         * else the stored offset. E.g. resized with scale 1.5 and zooming false keeps the 1.5
         * zoom, while zooming true refits.
         */
        void updateTransform (boolean zooming, boolean resized)
        {
            boolean scrolled = offsetX != 0 || offsetY != 0;
            // A pan alone counts as scaled, so a size change does not undo it.
            boolean scaled = scale != 0 || scrolled;

            if (zooming && scaled || resized && !scaled)
            {
                if (currentPhoto != null) {
                    GlRenderUtils.fitToView(glProgram, currentPhoto.getWidth(), currentPhoto.getHeight(),
                            viewWidth, viewHeight);
                    scale = offsetX = offsetY = 0;
                }
            }
            else if (scale != 0)
            {
                setScale(scale);
            }
            else if (scrolled)
            {
                setOffset(offsetX, offsetY);
            }
        }

        /**
         * Ignored, and not stored, while there is no photo.
         */
        void setScale (float scale)
        {
            if (currentPhoto != null)
            {
                GlRenderUtils.scaleInView(glProgram, currentPhoto.getWidth(), currentPhoto.getHeight(), viewWidth,
                        viewHeight, scale);
                this.scale = scale;
            }
        }

        void setOffset (float offsetX, float offsetY)
        {
            if (currentPhoto != null)
            {
                GlRenderUtils.offsetInView(glProgram, currentPhoto.getWidth(), currentPhoto.getHeight(), viewWidth,
                        viewHeight, offsetX, offsetY);
                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }
        }

        /**
         * Running at most one task per frame spreads a burst of tasks over several frames.
         */
        @Override
        public void onDrawFrame (GL10 gl)
        {
            Runnable task = null;
            synchronized (pendingTasks)
            {
                // Check and removal happen under the vector's lock, so clear() from the UI thread
                // cannot empty the vector in between.
                if (!pendingTasks.isEmpty()) task = pendingTasks.remove(0);
            }
            // Runs outside the lock, so a task may queue further work without blocking.
            if (task != null) task.run();
            if (!pendingTasks.isEmpty()) requestRender();

            if (currentPhoto != null) {
                if (null != display3D && enabled3D) {
                    float[] photoSurfaceTransform = { 1, 0, 0, 0,
                            0, -1, 0, 0,
                            0, 0, 1, 0,
                            0, 1, 0, 0};
                    display3D.setTexture(GLES20.GL_TEXTURE_2D, currentPhoto.getTextureId(), 0);
                    display3D.setTextureTansformMatrix(photoSurfaceTransform);
                    display3D.warpToScreen();
                } else {
                    // Reapplies zoom or pan each frame with resized forced true, so an unzoomed
                    // photo is refitted to the current view size before drawing.
                    updateTransform(false, true);
                    GlRenderUtils.clearFrame();
                    if (currentPhoto != null)
                        GlRenderUtils.drawTexture(glProgram, currentPhoto.getTextureId(), viewWidth, viewHeight);
                }

            }
        }

        /**
         * Runs on the render thread after creation and on every size change.
         */
        @Override
        public void onSurfaceChanged (GL10 gl, int width, int height)
        {
            viewWidth = width;
            viewHeight = height;

            // Create the 3D display once the view is laid out in landscape.
            if (!deviceState) {
                if( getWidth() > getHeight() ) {
                    try {
                        display3D = Display3DVR.CreateDisplay3DVR(getContext());
                    } catch (IllegalArgumentException e) {
                    } catch (UnsatisfiedLinkError e) {}
                    if (null != display3D) {
                        enable3D();
                    }
                    deviceState = true;
                }
            }

            // With a 3D display, GL is initialised for the full real screen, and the output
            // rectangle is this view's on-screen position and size.
            if (null != display3D) {
                {
                    Point point = new Point();
                    int[] location = new int[2];
                    PhotoView.this.getDisplay().getRealSize(point);

                    PhotoView.this.getLocationOnScreen(location);

                    display3D.initGL(point.x, point.y);
                    display3D.setRect(location[0], location[1], width, height);
                }
            } else {
                viewWidth = width;
                viewHeight = height;
                // Flat mode refits, or reapplies zoom or pan, for the new view size.
                updateTransform(false, true);
            }
        }

        private ArrayList<Integer> computeFitSize() {
            float orienWid = currentPhoto.getWidth()/2;

            float oriHeight = currentPhoto.getHeight();
            float dstWid = getWidth();

            float dstHeight = getHeight();
            float ruleScale = Math.min(dstWid/orienWid,  dstHeight/oriHeight);

            ArrayList<Integer> array = new ArrayList<Integer>();
            array.add((int)(orienWid * ruleScale));
            array.add((int)(oriHeight * ruleScale));
            return array;
        }

        /**
         * Fits one integer-halved photo width into the real screen, e.g. halves of 2000x3000 on
         * 1080x1920 give min(0.54, 0.64) = 0.54.
         */
        private float computeFitScale(TextureHolder holder) {
            float orienWid = holder.getWidth()/2;

            float oriHeight = holder.getHeight();
            Point point = new Point();
            PhotoView.this.getDisplay().getRealSize(point);

            float ruleScale = Math.min(point.x/orienWid,  point.y/oriHeight);

            return ruleScale;
        }


        /**
         * A landscape surface marks the device state as set, so onSurfaceChanged will not recreate
         * the display; an existing display is re-enabled. rendererReady opens last, so waiters see
         * glProgram already built.
         */
        @Override
        public void onSurfaceCreated (GL10 gl, EGLConfig config)
        {
            if( getWidth() > getHeight() ) {
                deviceState = true;
            }

            if (null != display3D) {
                enable3D();
            }
            glProgram = GlRenderUtils.createProgram();
            rendererReady.open();
        }

    } // class PhotoRenderer

} // class PhotoView
