/*
 * Paints a faint full ring, then a white arc over it whose sweep is progress/max of a full turn,
 * starting at twelve o'clock (-90 degrees). setProgress clamps into [0, max] and uses
 * postInvalidate, so it may be called off the UI thread.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = 0x55FFFFFF;
    private int roundProgressColor = Color.WHITE;
    private float roundWidth;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 4 dp in pixels, e.g. density 2 gives 4 * 2 = 8 px.
        roundWidth = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, not rejected: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        // Inset by half the stroke, because a stroke is centered on the oval's edge and would
        // otherwise be clipped at the view's border.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(roundProgressColor);
        // Progress 25 of max 100 sweeps 360 * 25 / 100 = 90 degrees, from the top to three
        // o'clock; the float literal keeps the fraction from truncating to 0.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
