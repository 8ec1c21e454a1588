/*
 * Draws a bitmap given to setShadow as a translucent overlay, scaled to the screen size stored in
 * CameraConstants.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valrador.camera3d.util.CameraConstants;

public class ShadowImg extends View {
	/**
	 * Drawn only when non-null; setShadow does not call invalidate, so callers must trigger the
	 * redraw.
	 */
	Bitmap shadowBitmap;

	public ShadowImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowImg(Context context) {
		super(context);	
	}
	
	public void setShadow(Bitmap btp){
		shadowBitmap = btp;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		// An alpha of 102 out of 255 gives about 40% opacity.
		mPaint.setAlpha(102);
		if (shadowBitmap != null) {
			// The null source rect scales the whole bitmap into the destination, whose right edge
			// is CameraConstants.screenHeight and whose bottom edge is
			// CameraConstants.screenWidth.
			canvas.drawBitmap(shadowBitmap, null, new Rect(0, 0,
							CameraConstants.screenHeight, CameraConstants.screenWidth), mPaint);
		}
	}
}
