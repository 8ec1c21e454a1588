/*
 * Frame-based list item that swaps its background between a highlight drawable and transparent as
 * its selected state changes, once its icon and label children have been found after inflation.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class ScrollMenuItemNew extends FrameLayout {

	/**
	 * Both are looked up in onFinishInflate; while either is null, setSelected only updates the
	 * base state.
	 */
	ImageView icon;
	TextView label;
	Boolean checked = false;
	
	public ScrollMenuItemNew(Context context) {
		super(context);
	}
	
	public ScrollMenuItemNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollMenuItemNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		icon = (ImageView) findViewById(R.id.id_index_item_image);
		label = (TextView) findViewById(R.id.id_index_item_text);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The method ends after the base call either way, so pressing leaves the look unchanged.
		if (icon == null || label != null)
			return;
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if(icon == null || label == null)
			return;
		
		if(selected){
			setBackgroundResource(R.drawable.ic_scrollitem_bg);
			invalidate();
		}
		else {
			// Color 0 is fully transparent, which removes the highlight.
			setBackgroundColor(0);
			invalidate();
		}
	}
	
	public void markChecked() {
		checked = true;
	}
}
