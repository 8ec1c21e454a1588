/*
 * Turns drags on a corner handle into resizing and rotating of a target view about its centre. On
 * a down event, onTouch snapshots the layout params of the handle, target and mirror views, along
 * with the target's size, margins, rotation and centre. Each later move goes through
 * scaleAndRotate, which compares the current touch with that snapshot. updateHandles then moves
 * the handle onto the target's rotated bottom-right corner and the mirror onto the opposite
 * corner. All positions are margins inside a FrameLayout, so all three views must carry
 * FrameLayout.LayoutParams.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class RotateScaleTouchListener implements View.OnTouchListener {
	private View targetView;
	private View mirrorView;

	private static final double PI = 3.14159265359;

	/**
	 * Touch position at the last down, in the parent's coordinates.
	 */
	TouchPoint startPoint;

	int startWidth, startHeight;
	int startLeftMargin, startTopMargin;
	int startRotation;

	int frameLeft, frameTop, frameWidth, frameHeight;
	int handleLeft, handleTop;

	private View movingView = null;
	private TouchPoint centerPoint;
	/**
	 * Width limit for enlarging. At 0 the target can only shrink, because growth needs a nonzero
	 * limit.
	 */
	private int maxWidth = 0;
	/**
	 * Keeps scaleAndRotate from being re-entered while a move is being handled.
	 */
	private Boolean inTouchMove = false;

	private FrameLayout.LayoutParams frameParams = null;
	private FrameLayout.LayoutParams viewParams = null;
	private FrameLayout.LayoutParams handleParams = null;

	/**
	 * Last angle computed by scaleAndRotate, from 0 to 360 degrees; it picks the fallback when
	 * acos yields NaN.
	 */
	double rotationAngle;

	public RotateScaleTouchListener(View target) {
		targetView = target;
	}

	public RotateScaleTouchListener(View target, View mirror, int maxWidth) {
		targetView = target;
		mirrorView = mirror;
		this.maxWidth = maxWidth;

		targetView.addOnLayoutChangeListener(new LayoutChangeListener(this));
	}

	/**
	 * Raw screen position of the last processed touch; -1 means none is recorded.
	 */
	float lastRawX = -1;
	float lastRawY = -1;

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// The handle that first received a down stays the one that updateHandles moves.
			if (movingView == null) {
				movingView = v;
			}
			// The params objects are held by reference and edited in place, then set back on their
			// views.
			frameParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			viewParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
			handleParams = (FrameLayout.LayoutParams) mirrorView.getLayoutParams();

			startPoint = touchPoint(frameParams, event);
			startWidth = viewParams.width;
			startHeight = viewParams.height;
			startLeftMargin = viewParams.leftMargin;
			startTopMargin = viewParams.topMargin;
			startRotation = (int) targetView.getRotation();
			frameLeft = frameParams.leftMargin;
			frameTop = frameParams.topMargin;

			handleLeft = handleParams.leftMargin;
			handleTop = handleParams.topMargin;

			frameWidth = frameParams.width;
			frameHeight = frameParams.height;

			lastRawX = event.getRawX();
			lastRawY = event.getRawY();

			// Scaling and rotation are measured from this centre; updateHandles refreshes it after
			// each move.
			computeCenter();
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			updateHandles();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!inTouchMove) {
				inTouchMove = true;
				scaleAndRotate(v, event);
				inTouchMove = false;
			}
			break;
		}

		return false;
	}

	private synchronized boolean scaleAndRotate(View v, MotionEvent event) {
		float rawX = event.getRawX();
		float rawY = event.getRawY();

		final boolean res;
		// moves of less than 5 pixels on both axes are ignored
		if (lastRawX != -1 && Math.abs(rawX - lastRawX) < 5 && Math.abs(rawY - lastRawY) < 5) {
			res = false;
		} else {
			Math.max((int) rawX - (int) lastRawX, (int) rawY - (int) lastRawY);

			// Only a processed move updates the reference position, so small steps add up until
			// one of them crosses 5 pixels.
			lastRawX = rawX;
			lastRawY = rawY;

			TouchPoint center = centerPoint;
			TouchPoint startPtr = startPoint;
			TouchPoint touchPtr = touchPoint(frameParams, event);

			float len1 = distance(center, startPtr);
			float len2 = distance(center, touchPtr);
			// Ratio of the centre-to-touch distances now and at the down. For example, 100 px at
			// the down and 150 px now gives 1.5.
			float scale = len2 / len1;

			// Shrinking is always applied. Enlarging is applied only while maxWidth is set and the
			// target is still narrower than it.
			if (scale < 1 || (maxWidth != 0 && targetView.getWidth() < maxWidth)) {

				// The size scales from the snapshot taken at the down, so it does not compound
				// across moves. For example, startWidth 200 at scale 1.5 gives w 300 and dleft 50,
				// which moves the left margin 50 left and keeps the centre in place.
				int w = (int) (startWidth * scale);
				int h = (int) (startHeight * scale);
				int dleft = (w - startWidth) / 2;
				int dtop = (h - startHeight) / 2;
				viewParams.leftMargin = startLeftMargin - dleft;
				viewParams.topMargin = startTopMargin - dtop;
				viewParams.width = w;
				viewParams.height = h;
				targetView.setLayoutParams(viewParams);
			}

			// The acos of the normalised dot product is the unsigned angle between the start and
			// current directions from the centre, from 0 to 180 degrees.
			double rad = Math.acos(((startPtr.x - center.x) * (touchPtr.x - center.x) + (startPtr.y - center.y) * (touchPtr.y - center.y)) / (len1 * len2));
			double angle = rad * 180 / PI;

			// NaN comes up when the acos argument leaves [-1, 1], for example through the
			// two-decimal truncation in distance. The angle then snaps to 180 if the last angle
			// lay between 90 and 270, and to 0 otherwise.
			if (Double.isNaN(angle)) {
				angle = rotationAngle >= 90 && rotationAngle <= 270 ? 180 : 0;
			} else if ((touchPtr.y - center.y) * (startPtr.x - center.x) < (startPtr.y - center.y) * (touchPtr.x - center.x)) {
				angle = 360 - angle;
			}
			rotationAngle = angle;

			// The new rotation is relative to the target's rotation at the down, wrapped with %
			// 360.
			targetView.setRotation((float) (angle + startRotation) % 360);

			updateHandles();
			res = true;
		}
		return res;
	}

	/**
	 * Needs a prior down: frameParams stays null until then, and the same down sets movingView.
	 */
	final void updateHandles() {
		if (frameParams != null && handleParams != null) {
			computeCenter();
			TouchPoint cp = centerPoint;
			// Bottom-right corner of the target before rotation.
			TouchPoint tp0 = new TouchPoint(targetView.getLeft() + targetView.getWidth(), targetView.getTop() + targetView.getHeight());

			float rot = targetView.getRotation();
			TouchPoint p1 = rotatePoint(cp, tp0, rot);
			// Centres the handle on the rotated corner. For example, a 50 px handle at corner
			// (300, 400) gets margins (275, 375).
			frameParams.leftMargin = (int) (p1.x - frameWidth / 2);
			frameParams.topMargin = (int) (p1.y - frameHeight / 2);

			movingView.setLayoutParams(frameParams);

			// Adding 180 degrees puts the mirror on the diagonally opposite, top-left corner,
			// centred with the handle's frame size.
			TouchPoint p2 = rotatePoint(cp, tp0, rot + 180);
			handleParams.leftMargin = (int) (p2.x - frameWidth / 2);
			handleParams.topMargin = (int) (p2.y - frameHeight / 2);

			mirrorView.setLayoutParams(handleParams);
		}
	}

	private void computeCenter() {
		int cpx = targetView.getLeft() + targetView.getWidth() / 2;
		int cpy = targetView.getTop() + targetView.getHeight() / 2;

		centerPoint = new TouchPoint(cpx, cpy);
	}

	private TouchPoint touchPoint(FrameLayout.LayoutParams params, MotionEvent event) {
		// Adds the touch offset within the view to the view's margins, giving parent coordinates.
		return new TouchPoint(params.leftMargin + (int) event.getX(), params.topMargin + (int) event.getY());
	}

	private float distance(TouchPoint point1, TouchPoint point2) {
		// Euclidean distance truncated to two decimals; for example, sqrt(2) becomes 1.41.
		return ((int) (Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y)) * 100)) / 100f;
	}

	/**
	 * Rotates point about origin by rotation degrees, clockwise on screen. The base angle comes
	 * from acos alone, which treats the point as lying at or below the origin, as the bottom-right
	 * corner from updateHandles does. For example, origin (100, 100), point (150, 150) and
	 * rotation 90 give 45 plus 90 degrees, about (50, 150).
	 */
	private TouchPoint rotatePoint(TouchPoint origin, TouchPoint point, float rotation) {
		float len = distance(origin, point);

		double a = rotation * PI / 180;
		int x = (int) (len * Math.cos(a + Math.acos((point.x - origin.x) / len)) + origin.x);
		int y = (int) (len * Math.sin(Math.acos((point.x - origin.x) / len) + a) + origin.y);

		return new TouchPoint(x, y);
	}
}
