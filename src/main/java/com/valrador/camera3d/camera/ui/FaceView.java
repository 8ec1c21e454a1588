/*
 * Holds the latest face array and, on each draw, maps every face rectangle from driver coordinates
 * to the preview size with one matrix, stroking it as an oval. The FocusIndicator calls only
 * change the paint colour; clear also drops the faces. pause freezes the shown faces by ignoring
 * setFaces, while setBlockDraw hides drawing without dropping them.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Draws a frame round each face the camera finds. When faces are shown, the focus state is shown
 * by the colour of the frames.
 */
public class FaceView extends View implements FocusIndicator {
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private Camera.Face[] faces;
    private int displayOrientation;
    private boolean mirror;
    private boolean paused;
    private boolean blockDraw;
    private int previewWidth;
    private int previewHeight;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.face_circle_stroke));
        paint.setColor(getResources().getColor(R.color.face_detect_start));
    }

    /**
     * While paused, the array is not replaced, so the faces last set stay on screen.
     */
    public void setFaces(Camera.Face[] faces) {
        if (paused) {
            return;
        }
        this.faces = faces;
        invalidate();
    }

    public boolean faceExists() {
        return faces != null && faces.length > 0;
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setBlockDraw(boolean block) {
        blockDraw = block;
        invalidate();
    }

    @Override
    public void showStart(int orientation) {
        setColor(R.color.face_detect_start);
    }

    @Override
    public void showSuccess(boolean timeout) {
        setColor(R.color.face_detect_success);
    }

    @Override
    public void showFail(boolean timeout) {
        setColor(R.color.face_detect_fail);
    }

    @Override
    public void clear() {
        setColor(R.color.face_detect_start);
        faces = null;
        invalidate();
    }

    private void setColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blockDraw || !faceExists()) {
            return;
        }
        // A preview size that has been set wins; a zero size falls back to the view's own size.
        int width = previewWidth > 0 ? previewWidth : getWidth();
        int height = previewHeight > 0 ? previewHeight : getHeight();
        // Face rectangles come in driver space, -1000..1000 on both axes.
        matrix.setScale(mirror ? -1 : 1, 1);
        // The order is mirror, rotate, scale, then move the centre. For example, with width 1000,
        // height 2000, no mirror and no rotation, driver point (1000, -1000) scales to (500,
        // -1000) and moves to (1000, 0), the top-right corner.
        matrix.postRotate(displayOrientation);
        // Driver space is 2000 units wide and tall, so dividing by 2000 maps it onto the preview's
        // pixels.
        matrix.postScale(width / 2000f, height / 2000f);
        // The origin of driver space is the preview's centre.
        matrix.postTranslate(width / 2f, height / 2f);
        for (Camera.Face face : faces) {
            // The Rect is copied into the one reused RectF, so drawing allocates nothing per face.
            rect.set(face.rect);
            // mapRect gives the bounding box of the transformed rectangle; for quarter-turn
            // rotations this is the rotated rectangle itself.
            matrix.mapRect(rect);
            canvas.drawOval(rect, paint);
        }
    }
}
