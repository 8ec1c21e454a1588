/*
 * Drags a touched view by shifting its FrameLayout margins, and moves one or two companion views
 * by the same offset. It also opens a text editor when an EditText is tapped without moving.
 * ACTION_DOWN caches each view's layout params and records the finger position and starting
 * margins. ACTION_MOVE adds the finger's displacement to those starting margins, and ACTION_UP
 * checks the moved flag.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

class DragTouchListener implements View.OnTouchListener {

	TouchPoint startPoint;
	int viewStartLeft;
	int viewStartTop;
	FrameLayout.LayoutParams viewParams;
	private View firstView;

	FrameLayout.LayoutParams firstParams;
	int firstStartLeft;
	int firstStartTop;

	private View secondView;
	FrameLayout.LayoutParams secondParams;
	int secondStartLeft;
	int secondStartTop;
	/**
	 * Set once either axis of the drag passes 5 pixels and cleared on each ACTION_DOWN, so a tap
	 * with slight jitter still counts as a tap.
	 */
	private boolean moved = false;
	
	DragTouchListener(View firstView) {
		this.firstView=firstView;
	}

	DragTouchListener(View firstView,View secondView) {
		this.firstView=firstView;
		this.secondView=secondView;
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			moved=false;
			if (viewParams == null) {
				// Params are cached on the first touch and changed in place afterwards. The casts
				// require every view to be a child of a FrameLayout. A move event needs an earlier
				// ACTION_DOWN, because it reads startPoint and these params.
				viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			}
			if (firstParams == null) {
				firstParams = (FrameLayout.LayoutParams) firstView.getLayoutParams();
			}
			if (secondParams == null&&secondView!=null) {
				secondParams = (FrameLayout.LayoutParams) secondView.getLayoutParams();
			}
			startPoint = toTouchPoint(event);
			viewStartLeft = viewParams.leftMargin;
			viewStartTop = viewParams.topMargin;
			
			firstStartLeft = firstParams.leftMargin;
			firstStartTop = firstParams.topMargin;
			
			if (secondParams != null) {
				secondStartLeft = secondParams.leftMargin;
				secondStartTop = secondParams.topMargin;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!moved&&v instanceof EditText) {
				TextEditHelper.show(v.getContext(), ((EditText)v).getText().toString());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			TouchPoint movePoint = toTouchPoint(event);

			// Example: down at raw (100, 200) and now at (130, 190) gives msx 30 and msy -10. Each
			// left margin grows by 30, each top margin shrinks by 10, and moved becomes true.
			float msx = movePoint.x - startPoint.x;
			float msy = movePoint.y - startPoint.y;

			viewParams.leftMargin = (int) (viewStartLeft + msx);
			viewParams.topMargin = (int) (viewStartTop + msy);
			v.setLayoutParams(viewParams);
			
			firstParams.leftMargin = (int) (firstStartLeft + msx);
			firstParams.topMargin = (int) (firstStartTop + msy);
			firstView.setLayoutParams(firstParams);
			
			if (secondParams != null) {
				secondParams.leftMargin = (int) (secondStartLeft + msx);
				secondParams.topMargin = (int) (secondStartTop + msy);
				secondView.setLayoutParams(secondParams);
			}
			
			if (Math.abs(msx) > 5 || Math.abs(msy) > 5) {
				moved = true;
			}
			break;
		}

		// Returning false leaves the event to the view's own touch handling as well.
		return false;
	}

	private TouchPoint toTouchPoint(MotionEvent event) {
		// Raw screen coordinates are used because coordinates relative to the view would shift as
		// the view itself moves.
		return new TouchPoint((int) event.getRawX(), (int) event.getRawY());
	}
}
