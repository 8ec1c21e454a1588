/*
 * Composite view for a movable image: an ImageView with a push handle on its bottom-right corner
 * and a close button on its top-left. The constructor inflates editor_singlefingerview and reads
 * sizes and placement from XML attributes. It wires the handle to RotateScaleTouchListener for
 * resizing and rotating, and the image to DragTouchListener. The children are placed on the first
 * onMeasure that has layout params, and again only after setSize. A click on the close button
 * reports action 22.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrador.camera3d.photoeditor.EditorActionReporter;
import com.valrador.config.R2;
import com.valrador.uo.vn.vrcamera.R;

public class SingleFingerView extends LinearLayout implements View.OnClickListener {

	private boolean centered = true;
	private int leftOffset = 0;
	private int topOffset = 0;
	private float editWidth, editHeight, handleWidth, handleHeight;
	private ImageView pushView;
	private ImageView editText;
	private float minWidth, minHeight;
	private Drawable editBackground, handleBackground;
	/**
	 * Pixels per dp on this display; the attribute defaults are multiplied by it.
	 */
	private float density;
	private ImageView closeView;

	public SingleFingerView(final Context context) {
		this(context, null, 0);
	}

	public SingleFingerView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleFingerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		// Must be set before readAttributes, whose defaults multiply it.
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		
		readAttributes(context, attrs);
		
		View view = View.inflate(context, R.layout.editor_singlefingerview, null);

		addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		pushView = (ImageView) view.findViewById(R.id.push_view);
		editText = (ImageView) view.findViewById(R.id.view);
		closeView = (ImageView) view.findViewById(R.id.close_view);
		if (closeView != null) {
			closeView.setOnClickListener(this);
		}
		// The handle resizes and rotates the image, with the screen width in pixels as the limit
		// for enlarging. The close view is the mirror kept on the opposite corner.
		pushView.setOnTouchListener(new RotateScaleTouchListener(editText, closeView, metrics.widthPixels));
		editText.setOnTouchListener(new DragTouchListener(pushView, closeView));
		init();
	}

	private void readAttributes(final Context context, final AttributeSet attrs) {

		// Without attributes, every size stays 0 and centered stays true until setSize supplies a
		// size.
		if (attrs == null)
			return;

		final TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.SingleFingerView);
		if (a != null) {
			// Only attributes present in the XML are visited, so a missing one leaves its field at
			// its initial value.
			final int attrCount = a.getIndexCount();
			for (int i = 0; i < attrCount; ++i) {
				int attr = a.getIndex(i);
				if (attr == 8) {
					centered = a.getBoolean(attr, true);
				} else if (attr == 0) {
					editBackground = a.getDrawable(attr);
				} else if (attr == 2) {
					editHeight = a.getDimension(attr, density * 200);
				} else if (attr == 1) {
					editWidth = a.getDimension(attr, density * 200);
				} else if (attr == 3) {
					handleBackground = a.getDrawable(attr);
				} else if (attr == 4) {
					handleWidth = a.getDimension(attr, density * 50);
				} else if (attr == 5) {
					handleHeight = a.getDimension(attr, density * 50);
				}

				else if (attr == 7) {
					leftOffset = (int) a.getDimension(attr, density * 0);
				} else if (attr == 6) {
					topOffset = (int) a.getDimension(attr, density * 0);
				}
			}
		}
	}

	private void init() {
	}

	/**
	 * Sizes the image and either centres it in width by height or places it at the offsets. It
	 * then centres each handle on a corner: the push handle on the bottom-right, the close view on
	 * the top-left. For example, height 1920 with editHeight 200 and handleHeight 50 gives top
	 * 860, push top 1035 and close top 835.
	 */
	private void layoutViews(final int width, final int height) {

		if (editBackground != null) {
			editText.setBackgroundDrawable(editBackground);
		}

		if (handleBackground != null) {
			pushView.setBackgroundDrawable(handleBackground);
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
		params.width = (int) editWidth;
		params.height = (int) editHeight;

		int left = 0, top = 0;
		// Centring uses integer halves of both the container and the image size.
		if (centered) {
			left = width / 2 - params.width / 2;
			top = height / 2 - params.height / 2;
		} else {
			// Offsets of zero or less leave that margin at 0.
			if (leftOffset > 0)
				left = leftOffset;
			if (topOffset > 0) {
				top = topOffset;
			}
		}

		params.leftMargin = left;
		params.topMargin = top;
		editText.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) pushView.getLayoutParams();
		params.width = (int) handleWidth;
		params.height = (int) handleHeight;
		params.leftMargin = (int) (left + editWidth - handleWidth / 2);
		params.topMargin = (int) (top + editHeight - handleHeight / 2);
		pushView.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) closeView.getLayoutParams();
		params.width = (int) handleWidth;
		params.height = (int) handleHeight;
		params.leftMargin = (int) (left - handleWidth / 2);
		params.topMargin = (int) (top - handleHeight / 2);
		closeView.setLayoutParams(params);
		
	}

	/**
	 * Only the close view reports; clicks on anything else fall into the default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_view:
			EditorActionReporter.report(22, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		layoutOnce(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean layoutDone = false;
	
	/**
	 * Stores a new image size and re-arms layoutOnce. It requests no layout, so the change shows
	 * at the next measure pass.
	 */
	public void setSize(int w, int h) {
		layoutDone = false;
		editWidth = w;
		editHeight = h;
	}
	
	/**
	 * Calls layoutViews only on the first measure after construction or setSize, and only once
	 * layout params exist. Repeating it on every measure would put the children back at their
	 * first places after a drag or resize.
	 */
	private void layoutOnce(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (getLayoutParams() != null) {
			if (!layoutDone) {
				System.out.println("AAAAAAAAAAAAAAAAAAA setParamsForView");
				// Set before layoutViews, so the layout passes its setLayoutParams calls cause do
				// not place the children again.
				layoutDone = true;
				// FILL_PARENT and WRAP_CONTENT read the measure spec; any other value is used as a
				// pixel size.
				final int w = getLayoutParams().width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
				final int h = getLayoutParams().height < 0 ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
				layoutViews(w, h);
			}
		}
	}
	
}
