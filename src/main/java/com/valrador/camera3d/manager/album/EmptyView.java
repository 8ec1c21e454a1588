/*
 * A placeholder view that inflates its own layout into itself and shows a loading panel, an
 * empty-result panel, or nothing. Every constructor calls initView, which finds the child views
 * once. After that the setters can be chained on the returned instance in any order. setViewState
 * decides which panel is shown, while the other setters only change text, icon and padding.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class EmptyView extends RelativeLayout {
	
	/**
	 * Loading and Empty each show one of the two inner panels and hide the other; Gone hides the
	 * whole view.
	 */
	public enum ViewState {
		Loading, Empty, Gone
	}
	
	private TextView emptyTipText;
	private ImageView emptyTipImage; 
	private TextView loadingTipText;
	
	private View rootView;
	private View emptyView;
	private View loadingView;
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public EmptyView(Context context) {
		super(context);		
		
		initView(context);
	}
	
	private void initView(Context context) {		
		// Inflating with this view as root attaches the layout to it, so rootView is this view
		// itself and the lookups below search the inflated children.
		rootView = LayoutInflater.from(context).inflate(R.layout.gallery_layout_empty_view, this);
		emptyView = rootView.findViewById(R.id.empty_view);
		loadingView = rootView.findViewById(R.id.loading_view);
		emptyTipText = (TextView) rootView.findViewById(R.id.tv_empty_tip);
		emptyTipImage = (ImageView) rootView.findViewById(R.id.iv_empty_tip);
		loadingTipText = (TextView) rootView.findViewById(R.id.tv_loadingtip);
	}
	
	public EmptyView setViewState( ViewState state) {
		// Gone hides both this view and the inflated root; any other state makes both visible
		// again before choosing a panel, so leaving Gone needs no extra call.
		if ( state == ViewState.Gone) {
			this.setVisibility(View.GONE);
			rootView.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			
			loadingView.setVisibility( state == ViewState.Loading? View.VISIBLE : View.GONE);
			emptyView.setVisibility( state == ViewState.Empty? View.VISIBLE : View.GONE);
		}
		
		return this;
	}
	
	public EmptyView setEmptyText(int resid) {
		emptyTipText.setText(resid);
		return this;
	}
	
	/**
	 * 设置空提示图标的顶部内边距（dp），并清除提示文字的内边距
	 */
	public EmptyView setEmptyIconTopMargin(Context context, float dpMargin) {
		// Converts dp to pixels rounded to nearest, for example 9 dp at density 1.5 gives 13.5 +
		// 0.5, truncated to 14; only the top edge gets padding.
		int paddingPx = (int)(dpMargin * context.getResources().getDisplayMetrics().density + 0.5f);		
		emptyTipImage.setPadding(0, paddingPx, 0, 0);
		emptyTipText.setPadding(0, 0, 0, 0);
		return this;
	}
	
	public EmptyView setLoadingText(int resid) {
		loadingTipText.setText(resid);
		return this;
	}
	
	public EmptyView setEmptyIconResource(int resid) {
		emptyTipImage.setImageResource(resid);
		return this;
	}
}
