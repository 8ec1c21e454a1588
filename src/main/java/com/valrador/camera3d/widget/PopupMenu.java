/*
 * Drop-down popup with three fixed items, inflated from popup_menu, 120dp wide and shown below an
 * anchor view found by id in the activity. This class is the click listener for all three items:
 * it maps the clicked view to a MenuItem and the matching entry of the labels array, reports both
 * to the registered listener, then dismisses itself.
 */
package com.valrador.camera3d.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class PopupMenu extends PopupWindow implements View.OnClickListener{

	private Activity activity;
	private View contentView;

	private View item1View;
	private View item2View;
	private View item3View;
	private String[] labels;

	private OnItemSelectedListener listener;

	/**
	 * strings needs at least three entries; a shorter array makes onClick throw
	 * ArrayIndexOutOfBoundsException for the missing item.
	 */
	public PopupMenu(Activity activity,String[] strings) {
		super(activity);
		this.activity = activity;
		this.labels = strings;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popup_menu, null);
		setContentView(contentView);
		setWidth( (int) dpToPx(activity, 120) );
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A fully transparent background is set because PopupWindow relies on a background
		// drawable to close on outside touches on older Android releases.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		item1View = contentView.findViewById(R.id.ly_item1);
		item2View = contentView.findViewById(R.id.ly_item2);
		item3View = contentView.findViewById(R.id.ly_item3);
		item1View.setOnClickListener(this);
		item2View.setOnClickListener(this);
		item3View.setOnClickListener(this);
	}

	public void showAt(int anchorViewId) {
		// Places the popup 8dp higher than the anchor's bottom edge, overlapping the anchor
		// slightly.
		showAsDropDown(activity.findViewById(anchorViewId),
				(int) dpToPx(activity,0), (int) dpToPx(activity,-8));
	}

	@Override
	public void onClick(View view) {
		// For any other view, the listener receives a null item and an empty label.
		MenuItem menuItem = null;
		String label = "";
		if (view == item1View) {
			menuItem = MenuItem.ITEM1;
			label = labels[0];
			TextView textView = (TextView) item1View.findViewById(R.id.tv_about_us);
			// The item's text is written from labels only when that item is clicked.
			textView.setText(label);
		} else if (view == item2View) {
			menuItem = MenuItem.ITEM2;
			label = labels[1];
			TextView textView = (TextView) item2View.findViewById(R.id.tv_check_update);
			textView.setText(label);
		} else if (view == item3View) {
			menuItem = MenuItem.ITEM3;
			label = labels[2];
			TextView textView = (TextView) item3View.findViewById(R.id.tv_feedback);
			textView.setText(label);
		}

		if (listener != null) {
			listener.onItemSelected(menuItem,label);
		}
		// Dismissed after the listener returns, whether or not a listener is set.
		dismiss();
	}

	public int dpToPx(Context activity, float dp) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		// The +0.5f rounds positive values. The cast truncates toward zero, so -8dp at density 1.5
		// gives -12 + 0.5 = -11.5, which becomes -11.
		return (int) (dp * displayMetrics.density + 0.5f);
	}


	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item, String label);
	}

	public enum MenuItem {
		ITEM1, ITEM2, ITEM3
	}

}
