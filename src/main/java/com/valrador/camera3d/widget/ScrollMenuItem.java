/*
 * Menu item that dims its icon while pressed and, once markChecked has been called, shows a
 * highlight background while selected. Both effects need the icon and label children that
 * onFinishInflate looks up.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class ScrollMenuItem extends RelativeLayout {

	ImageView icon;
	TextView label;
	/**
	 * False until markChecked; gates the background changes in setSelected.
	 */
	Boolean checked = false;
	
	public ScrollMenuItem(Context context) {
		super(context);
	}
	
	public ScrollMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollMenuItem(Context context, AttributeSet attrs, int defStyle) {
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
		if (icon == null || label == null)
			return;
		
		if (pressed) {
			// Half of the full 255 alpha, so a pressed icon shows at about 50% opacity until
			// release restores 255.
			icon.setImageAlpha(128);
		}
		else
		{
			icon.setImageAlpha(255);
		}
		
		invalidate();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if(icon == null || label == null)
			return;

		if(selected){
			// Unchecked items keep their background and only redraw; markChecked has no undo, so a
			// checked item highlights on every later selection.
			if(checked) {
				setBackgroundResource(R.drawable.ic_scrollitem_bg);
			}
			invalidate();
		}
		else {
			if(checked) {
				setBackgroundColor(0);
			}
			invalidate();
		}
	}

	public void markChecked() {
		checked = true;
	}
}
