// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which can't be had here:
// a real ListView wrapped for pull-to-refresh. The list carries one header row (not clickable)
// holding the pull-from-start indicator, so adapter item i sits at list position i + 1; the
// pull-from-end indicator sits below the list. The last-item listener fires when a scroll brings
// the list's last row into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private final ProgressBar startIndicator;
	private final ProgressBar endIndicator;
	private OnLastItemVisibleListener lastItemListener;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean lastItemShown;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		ListView list = getRefreshableView();

		startIndicator = new ProgressBar(context);
		startIndicator.setIndeterminate(true);
		startIndicator.setVisibility(View.GONE);
		FrameLayout header = new FrameLayout(context);
		header.addView(startIndicator, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
		list.addHeaderView(header, null, false);

		endIndicator = new ProgressBar(context);
		endIndicator.setIndeterminate(true);
		endIndicator.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(endIndicator, params);

		list.setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		this.lastItemListener = listener;
	}

	@Override
	protected boolean isAtStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isAtEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}

	@Override
	protected void showRefreshing(Mode mode, boolean shown) {
		ProgressBar indicator = mode == Mode.PULL_FROM_START ? startIndicator : endIndicator;
		indicator.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean shown = totalItemCount > getRefreshableView().getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// The library calls onLastItemVisible from onScrollStateChanged once scrolling stops with
		// the last item shown, but this stub calls it from onScroll while the list is still
		// moving.
		if (shown && !lastItemShown && scrollState != SCROLL_STATE_IDLE && lastItemListener != null) {
			lastItemListener.onLastItemVisible();
		}
		lastItemShown = shown;
	}
}
