/*
 * Maps a zoom index from 0 to zoomMax linearly onto a ring radius from minRadius to maxRadius, and
 * maps it back while pinching. The scale detector drives it: onScaleBegin shows the ring, onScale
 * grows or shrinks the radius and reports a new index, and onScaleEnd hides it. setZoomMax must
 * come before setZoom, since the radius is computed from both, and layout recomputes the largest
 * radius from the view size. zoomValue is used only for the text.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Pinch zoom: a ring whose size follows the pinch, with the zoom ratio written in it. The zoom
 * step chosen by the ring goes to the listener.
 */
public class ZoomController extends OverlayRenderer implements
        ScaleGestureDetector.OnScaleGestureListener {

    public interface Listener {
        void onZoomValueChanged(int index);

        void onZoomStart();

        void onZoomEnd();
    }

    private final Paint ringPaint;
    private final Paint textPaint;
    private final int minRadius;
    private int maxRadius;
    private float radius;
    private int zoomMax;
    private int zoomIndex;
    /** The zoom ratio times 100, as the camera gives it. */
    private int zoomValue = 100;
    private Listener listener;

    public ZoomController(Context context) {
        minRadius = context.getResources().getDimensionPixelSize(R.dimen.zoom_ring_min);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        textPaint = new Paint(ringPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.zoom_font_size));
    }

    public void setOnZoomChangeListener(Listener listener) {
        this.listener = listener;
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
    }

    public void setZoom(int index) {
        zoomIndex = index;
        radius = radiusOf(index);
    }

    public void setZoomValue(int value) {
        zoomValue = value;
        invalidate();
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // maxRadius is half the shorter side, but never below minRadius, so the radius range is
        // never negative; a 1080x1920 view gives 540.
        maxRadius = Math.max(minRadius, Math.min(getWidth(), getHeight()) / 2);
        radius = radiusOf(zoomIndex);
    }

    private float radiusOf(int index) {
        // A zoomMax of 0 would divide by zero.
        if (zoomMax == 0) {
            return minRadius;
        }
        // With minRadius 100, maxRadius 540 and zoomMax 30, index 15 gives 100 + 440 * 15 / 30 =
        // 320.
        return minRadius + (maxRadius - minRadius) * index / (float) zoomMax;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        setVisible(true);
        if (listener != null) {
            listener.onZoomStart();
        }
        // Returning true lets the detector go on sending onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The radius grows by each event's factor and is clamped; 320 with factor 1.1 becomes 352.
        radius = Math.max(minRadius, Math.min(maxRadius, radius * detector.getScaleFactor()));
        // This inverts radiusOf, and the equal-radius guard avoids dividing by zero; with the
        // numbers above, (352 - 100) * 30 / 440 = 17.2, which rounds to 17.
        int index = maxRadius == minRadius ? 0
                : Math.round((radius - minRadius) * zoomMax / (maxRadius - minRadius));
        // The listener hears only index changes, not every scale event.
        if (index != zoomIndex) {
            zoomIndex = index;
            if (listener != null) {
                listener.onZoomValueChanged(index);
            }
        }
        invalidate();
        // Returning true makes the detector measure the next factor from this event, so the
        // repeated multiplication of radius follows the fingers.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        setVisible(false);
        if (listener != null) {
            listener.onZoomEnd();
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The value is shown with one decimal: 235 gives "2.3x", because the hundredths are
        // dropped.
        String text = (zoomValue / 100) + "." + (zoomValue % 100 / 10) + "x";
        // Ascent is negative and descent positive, so subtracting half their sum from cy centres
        // the text vertically in the ring.
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
