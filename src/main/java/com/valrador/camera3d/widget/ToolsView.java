/*
 * Flash-mode picker: a flash icon toggles a panel that slides out from behind it, and each of the
 * three options in the panel notifies a FlashClickListener and then highlights itself. init
 * inflates the layout into this view and wires every clickable child to onClick, which dispatches
 * by view id. setFlashIndex can also be called directly to show the current mode, with 0 for off,
 * 1 for auto and 2 for on; any other index leaves the highlight unchanged and shows a toast.
 */
package com.valrador.camera3d.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

public class ToolsView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = ToolsView.class.getSimpleName();
	private TextView offText, autoText, onText;
	private ImageView flashModeIcon;

	private FrameLayout bottomPanel;
	private LinearLayout toolsLayout;
	private Context context;

	/**
	 * Clickable rows for the options; onClick reports them by id, and their TextViews carry the
	 * highlight.
	 */
	private View offOption, autoOption, onOption;
	/**
	 * Optional; with none set, option taps still update the highlight.
	 */
	FlashClickListener flashListener;
	private boolean menuShown = false;
	public ToolsView(Context context) {
		super(context);
		init(context);
	}

	public ToolsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ToolsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setActivity(Activity act) {
	}

	private void init(Context context) {
		// Inflates the layout as children of this view, so the lookups below search it; each view
		// wired to a listener must exist there, or the setOnClickListener call throws
		// NullPointerException.
		inflate(context, R.layout.camera_pop_flash_tools, this);
		this.context = context;

		flashModeIcon = (ImageView) findViewById(R.id.flash_mode);
		flashModeIcon.setOnClickListener(this);
		autoOption = findViewById(R.id.flash_auto_layout);
		onOption = findViewById(R.id.flash_on_layout);
		offOption = findViewById(R.id.flash_off_layout);
		autoOption.setOnClickListener(this);
		onOption.setOnClickListener(this);
		offOption.setOnClickListener(this);

		autoText = (TextView) findViewById(R.id.flash_auto);
		onText = (TextView) findViewById(R.id.flash_on);
		offText = (TextView) findViewById(R.id.flash_off);

		bottomPanel = (FrameLayout) findViewById(R.id.bottomLayout);
		toolsLayout = (LinearLayout) findViewById(R.id.toolsLayout);
	}

	/**
	 * Animates only when the panel is showing, so calling it while the panel is hidden does
	 * nothing.
	 */
	public void hidePanel() {
		if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
			bottomPanel.startAnimation(hideAnimation());
			bottomPanel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flash_mode:
			// Visibility changes right after the animation starts, so the next tap reads the new
			// state and toggles the other way, even mid-animation.
			if (bottomPanel.getVisibility() == View.VISIBLE) {
				bottomPanel.startAnimation(hideAnimation());
				bottomPanel.setVisibility(View.INVISIBLE);
			} else {
				bottomPanel.startAnimation(showAnimation());
				bottomPanel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.flash_auto_layout:
			if (flashListener != null)
				flashListener.onFlashAuto();
			// The index follows setFlashIndex: 0 off, 1 auto, 2 on.
			setFlashIndex(1);
			break;
		case R.id.flash_on_layout:
			if (flashListener != null)
				flashListener.onFlashOn();
			setFlashIndex(2);
			break;
		case R.id.flash_off_layout:
			if (flashListener != null)
				flashListener.onFlashOff();
			setFlashIndex(0);
			break;
		default:
			break;
		}
	}

	// Slides the panel in from behind the flash icon.
	private TranslateAnimation showAnimation() {
		// Starts shifted left by the panel width minus the icon width and moves to 0 over 500 ms:
		// a 600 px panel with a 100 px icon starts at -500 px.
		TranslateAnimation viewUp = new TranslateAnimation(-bottomPanel.getWidth() + flashModeIcon.getWidth(), 0,  0,
				0);
		viewUp.setDuration(500);
		return viewUp;
	}

	// Slides the panel back behind the flash icon.
	private TranslateAnimation hideAnimation() {
		// Ends at the same left offset that showAnimation starts from, and uses the same 500 ms.
		TranslateAnimation hideItLeft = new TranslateAnimation(
				0, -bottomPanel.getWidth() + flashModeIcon.getWidth(), 0, 0);
		hideItLeft.setDuration(500);
		return hideItLeft;
	}

	/**
	 * Loads the drawable through the context saved in init.
	 */
	private void setFlashIcon(int resId) {
		flashModeIcon
				.setImageDrawable(context.getResources().getDrawable(resId));
	}

	public void setFlashClickListener(FlashClickListener listener) {
		this.flashListener = listener;
	}

	public interface FlashClickListener {
		public void onFlashAuto();
		public void onFlashOn();
		public void onFlashOff();
	}

	/**
	 * Each branch colors the chosen option's text thin_blue and gives it the selected icon, and
	 * resets the other two to white text and normal icons.
	 */
	public void setFlashIndex(int index) {
		if (index == 0) {
			autoText.setTextColor(getContext().getResources().getColor(
					R.color.white));
			onText.setTextColor(getContext().getResources().getColor(
					R.color.white));
			offText.setTextColor(getContext().getResources().getColor(
					R.color.thin_blue));

			autoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_auto_normal, 0, 0, 0);
			onText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_on_normal, 0, 0, 0);
			offText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_off_selected, 0, 0, 0);
		} else if (index == 1) {
			autoText.setTextColor(getContext().getResources().getColor(
					R.color.thin_blue));
			onText.setTextColor(getContext().getResources().getColor(
					R.color.white));
			offText.setTextColor(getContext().getResources().getColor(
					R.color.white));

			autoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_auto_selected, 0, 0, 0);
			onText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_on_normal, 0, 0, 0);
			offText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_off_normal, 0, 0, 0);
		} else if (index == 2) {
			autoText.setTextColor(getContext().getResources().getColor(
					R.color.white));
			onText.setTextColor(getContext().getResources().getColor(
					R.color.thin_blue));
			offText.setTextColor(getContext().getResources().getColor(
					R.color.white));

			autoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_auto_normal, 0, 0, 0);
			onText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_on_selected, 0, 0, 0);
			offText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pop_menu_flash_off_normal, 0, 0, 0);
		} else {
			// Reached only for an index outside 0 to 2; the current highlight stays as it was.
			Toast.makeText(getContext(), "\u95ea\u5173\u706f\u8bbe\u7f6e\u5931\u8d25 \uff01", Toast.LENGTH_LONG).show();
		}
	}
}
