// Stand-in for the GestureImageView library (com.polites.android; its callers use its shortened
// member names), which can't be had here: an ImageView that scales its image to cover the view
// and lets it be panned (one finger) and zoomed (two fingers). The image position is the image
// centre in view coordinates: b(x, y) sets it, e() redraws, a(n) runs a move animation from the
// current position to the animation's target.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private static final float MAX_ZOOM = 5f;

	private float imageX;
	private float imageY;
	private float fitScale = 1f;
	private float zoom = 1f;
	private float lastTouchX;
	private float lastTouchY;
	private Move move;
	private final ScaleGestureDetector scaleDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				e();
				return true;
			}
		});
	}

	public float getImageX() {
		return imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public int getScaledWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : Math.round(d.getIntrinsicWidth() * fitScale * zoom);
	}

	public int getDisplayWidth() {
		return getWidth();
	}

	/** Moves the image centre to (x, y); e() shows it. */
	public void b(float x, float y) {
		imageX = x;
		imageY = y;
	}

	/** Redraws the image at its position and zoom. */
	public void e() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float s = fitScale * zoom;
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(imageX - d.getIntrinsicWidth() * s / 2f, imageY - d.getIntrinsicHeight() * s / 2f);
		setImageMatrix(m);
		invalidate();
	}

	/** Runs a move animation from the current position to its target, replacing a running one. */
	public void a(n animation) {
		move = new Move(animation, imageX, imageY);
		postOnAnimation(move);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		placeImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeImage();
	}

	// Centres the image and scales it to cover the view, with no zoom.
	private void placeImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		fitScale = Math.max((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		zoom = 1f;
		b(getWidth() / 2f, getHeight() / 2f);
		e();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				b(imageX + event.getX() - lastTouchX, imageY + event.getY() - lastTouchY);
				e();
			}
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	// One run of a move animation: its settings are taken when it starts, so the caller may reuse
	// the animation object for the next move at once.
	private final class Move implements Runnable {
		final float fromX;
		final float fromY;
		final float toX;
		final float toY;
		final long duration;
		final o listener;
		final long start = SystemClock.uptimeMillis();

		Move(n animation, float fromX, float fromY) {
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = animation.targetX;
			this.toY = animation.targetY;
			this.duration = animation.duration;
			this.listener = animation.listener;
		}

		@Override
		public void run() {
			if (move != this) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - start;
			float t = duration <= 0 ? 1f : Math.min(1f, (float) elapsed / duration);
			float x = fromX + (toX - fromX) * t;
			float y = fromY + (toY - fromY) * t;
			if (listener != null) {
				listener.a(x, y);
			} else {
				b(x, y);
				e();
			}
			if (t < 1f) {
				postOnAnimation(this);
			} else {
				move = null;
			}
		}
	}
}
