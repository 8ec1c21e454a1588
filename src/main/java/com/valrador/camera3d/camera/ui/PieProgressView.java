/*
 * Paints a circular progress ring onto a canvas supplied by the caller: a faint full circle as the
 * track and an opaque arc starting at twelve o'clock whose length follows the last progress value.
 * setProgress arms the ring and sets the sweep. Each later draw paints it while it runs and, once
 * the arc is full and a short hold has passed, stops it and notifies the completion listener. It
 * is not a View, so completion fires only if the host keeps calling draw.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valrador.uo.vn.vrcamera.R;

public class PieProgressView {
   private OnCompleteListener onCompleteListener;
    private final Paint trackPaint;
    private final Paint arcPaint;
    private final int radius;
    private int sweepAngle = 270;
    private RectF arcBounds = new RectF(0 ,0 ,1, 1);
    private boolean running = false;
    private long finishTime = 0;
    private static final int  MAX_PROGRESS = 100 ;

    public interface OnCompleteListener {
        public void onComplete();
    }
    
    public PieProgressView(Context context) {
        radius = context.getResources().getDimensionPixelSize(R.dimen.pie_progress_radius);
        int lineWidth = context.getResources().getDimensionPixelSize(R.dimen.pie_progress_width);
        trackPaint = createPaint(lineWidth, 0.2f);
        arcPaint = createPaint(lineWidth, 1f);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setProgress(int progress) {
        progress = Math.min(MAX_PROGRESS, Math.max(progress, 0));
        // Clamps to 0..100 and converts to degrees at 3.6 per percent, e.g. 50 gives 180 and 100
        // gives 360.
        sweepAngle = (int) (progress * 3.6f);
        // Only values below 100 arm the ring and move the deadline to 100 ms from now; a final 100
        // sets the full sweep without touching the deadline, so completion waits until 100 ms
        // after the last partial update.
        if (progress < MAX_PROGRESS) {
            running = true;
            finishTime = System.currentTimeMillis() + 100L;
        }
    }

    public void draw(Canvas canvas, int centerX, int centerY) {
        if (running) {
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX +
                   radius, centerY + radius);
            canvas.drawCircle (centerX, centerY, radius, trackPaint);
            canvas.drawArc(arcBounds, -90, sweepAngle, false, arcPaint);

            // Needs both a full 360-degree arc and a passed deadline; running is cleared before
            // the listener is called, so the callback fires once per run.
            if (sweepAngle == 360 && System.currentTimeMillis() > finishTime) {
                running = false;
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    private static Paint createPaint(int lineWidth, float opaque) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb((int) (opaque * 255), 255, 255, 255));
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
}
