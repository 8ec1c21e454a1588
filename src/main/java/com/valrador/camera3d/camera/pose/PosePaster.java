/*
 * Places a pose image as an overlay inside a given FrameLayout and lets the user move and size it.
 * showPaster inflates the overlay at full screen size with its controls hidden, and makes the
 * image itself pannable and pinch-zoomable through its image matrix. showPasterWithControls
 * inflates a half-size overlay whose frame is dragged by PasterDragListener and which carries
 * close, zoom and apply buttons. Both remove any overlay left by an earlier call, and the view
 * fields they set are shared with the close and apply listeners, which clear or lock them.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.valrador.camera3d.camera.ui.RotateImageView;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.uo.vn.vrcamera.R;

public class PosePaster {
	RotateImageView pasterView;
	ImageView closeView;
	ImageView zoomView;
	ImageView applyView;
	/**
	 * Screen size in pixels, used for the overlay size and the drag bounds; fitToScreen refreshes
	 * it from the display metrics.
	 */
	int screenWidth, screenHeight;
	/**
	 * Raw screen coordinates of the last drag move, written by PasterDragListener.
	 */
	public int lastX, lastY;

	private Activity activity;
	private FrameLayout parentLayout;
	private int pasterResId;
	private float scale;
	private int bitmapWidth;
	private int bitmapHeight;
	private Matrix baseMatrix = new Matrix();
	FrameLayout poseLayout;
	
	public int state = 0;

	public PosePaster(Activity activity, FrameLayout framel, int pasterResource) {
		this.activity = activity;
		this.pasterResId = pasterResource;
		this.parentLayout = framel;
		screenHeight = DeviceUtil.getScreenHeight(this.activity);
		screenWidth = DeviceUtil.getScreenWidth(this.activity);
	}
	
	public void showPaster(int rotation) {
		// The old overlay must be removed first, because findViewById on parentLayout returns the
		// first pose_framelayout it finds.
		if(poseLayout != null) {
			parentLayout.removeView(poseLayout);
		}
		LayoutInflater.from(activity).inflate(R.layout.camera_post_image_view,
				parentLayout);
		
		poseLayout = (FrameLayout) parentLayout.findViewById(R.id.pose_framelayout);
		LayoutParams params = new LayoutParams(screenWidth, screenHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		poseLayout.setLayoutParams(params);
		
		pasterView = (RotateImageView) poseLayout.findViewById(R.id.imagePaster);
		closeView = (ImageView) poseLayout.findViewById(R.id.closePaster);
		zoomView = (ImageView) poseLayout.findViewById(R.id.zoomPaster);
		applyView = (ImageView) poseLayout.findViewById(R.id.applyPaster);
		
		closeView.setVisibility(View.GONE);
		zoomView.setVisibility(View.GONE);
		applyView.setVisibility(View.GONE);
		pasterView.setImageResource(pasterResId);

		Options opts = new Options();
		// A bounds-only decode: no pixels are loaded, and only outWidth and outHeight are filled
		// in for the scale computation.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Config.ALPHA_8;
		BitmapFactory.decodeResource(activity.getResources(), pasterResId,
				opts);
		this.bitmapWidth = opts.outWidth;
		this.bitmapHeight = opts.outHeight;

		this.fitImageToScreen(pasterView, this.bitmapWidth, this.bitmapHeight);
		pasterView.setOnTouchListener(new ImageZoomTouchListener());
		pasterView.setOrientation(rotation, true);
	}

	public void showPasterWithControls() {
		if(poseLayout != null) {
			parentLayout.removeView(poseLayout);
		}
		LayoutInflater.from(activity).inflate(R.layout.camera_post_image_view,
				parentLayout);
		
		poseLayout = (FrameLayout) parentLayout.findViewById(R.id.pose_framelayout);
		// This variant uses half the screen in each direction and does not run fitImageToScreen.
		LayoutParams params = new LayoutParams(screenWidth / 2, screenHeight / 2);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		poseLayout.setLayoutParams(params);
		
		pasterView = (RotateImageView) poseLayout.findViewById(R.id.imagePaster);
		closeView = (ImageView) poseLayout.findViewById(R.id.closePaster);
		zoomView = (ImageView) poseLayout.findViewById(R.id.zoomPaster);
		applyView = (ImageView) poseLayout.findViewById(R.id.applyPaster);
		pasterView.setImageResource(pasterResId);
		
		closeView.setOnClickListener(new PasterCloseClickListener(this));
		applyView.setOnClickListener(new PasterApplyClickListener(this));
		poseLayout.setOnTouchListener(new PasterDragListener());
		zoomView.setOnTouchListener(new ResizeTouchListener(this));
	}

	/**
	 * Resizes the overlay to the full display and moves the image. With tx and ty as the current
	 * translation, both branches set the new x translation to ty plus a quarter of the
	 * width-height difference, and the new y to tx minus it. E.g. 1920x1080 gives 840 / 4 = 210,
	 * so tx 100 and ty 300 become x 510 and y -110. Requires a shown paster.
	 */
	public void fitToScreen() {
		DisplayMetrics metrics = activity.getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		LayoutParams params = new LayoutParams(screenWidth, screenHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		poseLayout.setLayoutParams(params);
		
		float[] values = new float[9];
		Matrix cm = pasterView.getImageMatrix();
		cm.getValues(values);

		// values[5] is the matrix's y translation and values[2] its x translation, so x and y here
		// hold them swapped.
		float x = values[5];
		float y = values[2];

		if (screenWidth > screenHeight) {
			cm.postTranslate(x - y + (screenWidth - screenHeight) / 4.0f,
					y - x + (screenHeight - screenWidth) / 4.0f);
		} else {
			cm.postTranslate(x - y + (screenHeight - screenWidth) / 4.0f,
					y - x + (screenWidth - screenHeight) / 4.0f);
		}
		pasterView.setImageMatrix(cm);
	}

	/**
	 * Needs a shown paster: pasterView is null before showPaster and after a close.
	 */
	public void rotatePaster(int rotation, boolean animation) {
		pasterView.setOrientation(rotation, animation);
	}



	/**
	 * On top of the current image matrix, scales the image so its longer side is one sixth of the
	 * screen's longer side, but no less than 0.25. It then places the image near the bottom: x 30
	 * and 70 % of the height in portrait, 70 % of the width and 72 % of the height in landscape.
	 * E.g. a 1920 screen and an 800 image give 1920 / 4800 = 0.4; a 2000 image would give 0.16,
	 * raised to 0.25.
	 */
	private void fitImageToScreen(View view, int imageWidth, int imageHeight) {
		ImageView imageView = (ImageView) view;
		Matrix baseMatrix = new Matrix();
		baseMatrix.set(imageView.getImageMatrix());

		int max = imageWidth > imageHeight ? imageWidth : imageHeight;
		scale = (float) (screenWidth > screenHeight ? screenWidth
				: screenHeight)
				/ (max * 6);

		scale = Math.max(scale, 0.25f);
		baseMatrix.postScale(scale, scale);

		if (screenWidth <= screenHeight) {
			baseMatrix
					.postTranslate(
							30.0f,
							(screenHeight * 70)
									/ 100);
		} else {
			baseMatrix
					.postTranslate(
							screenWidth * 70 / 100,
							screenHeight * 36 / 50);
		}
		imageView.setImageMatrix(baseMatrix);
	}

	/**
	 * Pans and pinch-zooms the image through its matrix. Each gesture starts from a saved matrix
	 * and reapplies the total offset or ratio since the gesture began, so rounding does not pile
	 * up over many move events.
	 */
	private class ImageZoomTouchListener implements View.OnTouchListener {
		static final int MODE_NONE = 0;
		static final int MODE_DRAG = 1;
		static final int MODE_ZOOM = 2;
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		float maxScale = 1.5f;
		float minScale = 0.1f;
		// Init values
		int mode = MODE_NONE;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float oldDist = 1f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Touch press
			case MotionEvent.ACTION_DOWN:
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				startPoint.set(event.getX(), event.getY());
				mode = MODE_DRAG;
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; a remaining finger does nothing until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = MODE_NONE;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Fingers closer than 10 pixels are ignored, which keeps the ratio away from a
				// tiny or zero divisor.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(midPoint, event);
					mode = MODE_ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					matrix.set(savedMatrix);

					float[] values = new float[9];
					matrix.getValues(values);

					float translateY = event.getY() - startPoint.y;
					float translateX = event.getX() - startPoint.x;
					matrix.postTranslate(translateX, translateY);

				} else if (mode == MODE_ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The ratio is clamped so the resulting x scale stays between 0.1 and 1.5.
						float tScale = newDist / oldDist;
						float[] values = new float[9];
						matrix.getValues(values);
						tScale = clampScale(tScale, values);
						// Scaling about the finger midpoint keeps that point fixed on screen.
						matrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
					}
				}
				break;
			}
			view.setImageMatrix(matrix);
			return true; // indicate event was handled
		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * E.g. a current scale of 0.4 and a ratio of 5 would give 2.0, so the ratio becomes 1.5 /
		 * 0.4 = 3.75.
		 */
		private float clampScale(float tScale, float[] values) {
			if (values[0] * tScale > maxScale) {
				tScale = maxScale / values[0];
			} else if (values[0] * tScale < minScale) {
				tScale = minScale / values[0];
			}
			return tScale;
		}

		private float clampTranslateY(float[] values, float translateY) {
			// cancel the vertical move if the image would leave the visible area
			if (values[5] + translateY > screenHeight - 100) {
				translateY = 0;
			} else if (values[5] + translateY < -(values[4] * bitmapHeight - 50)) {
				translateY = 0;
			}
			return translateY;
		}

		private float clampTranslateX(float[] values, float translateX) {
			// cancel the horizontal move if the image would leave the visible area
			if (values[2] + translateX > screenWidth - 150) {
				translateX = 0;
			} else if (values[2] + translateX < -(values[0] * bitmapWidth)) {
				translateX = 0;
			}
			return translateX;
		}
	}

	/***
	 * Drags the view it is attached to, keeping it inside the screen.
	 ***/
	private class PasterDragListener implements View.OnTouchListener {
		/**
		 * Raw screen coordinates are used because the view moves under the finger, which would
		 * shift view-relative coordinates.
		 */
		int lastRawX, lastRawY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Press Down
			case MotionEvent.ACTION_DOWN:
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				int diffX = (int) event.getRawX() - lastRawX;
				int diffY = (int) event.getRawY() - lastRawY;

				// Shifts all four edges by the finger delta, then pushes the box back inside the
				// screen while keeping its size, e.g. width 540 and left -20 become left 0 and
				// right 540.
				int left = v.getLeft() + diffX;
				int top = v.getTop() + diffY;
				int right = v.getRight() + diffX;
				int bottom = v.getBottom() + diffY;

				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > screenWidth) {
					right = screenWidth;
					left = right - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}
				v.layout(left, top, right, bottom);
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				lastX = lastRawX;
				lastY = lastRawY;
				break;

			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
	}
}
