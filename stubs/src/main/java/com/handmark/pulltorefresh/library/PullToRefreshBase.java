// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which can't be had here:
// a vertical layout around one scrolling view that turns a pull past the view's start or end into
// a refresh callback. A drag that begins with the view at the edge of its content, and is
// released more than a few touch slops further on, starts a refresh; the caller ends it with
// onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED, BOTH and MANUAL_REFRESH_ONLY; this stub has only the
	 * two pull directions.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final int pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;
	private boolean scrollingWhileRefreshing;
	private boolean refreshing;
	private boolean pullStarted;
	private float downY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.refreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	/** True when the refreshable view shows the start of its content. */
	protected abstract boolean isAtStart();

	/** True when the refreshable view shows the end of its content. */
	protected abstract boolean isAtEnd();

	/** Shows or hides the refreshing indicator for a pull in the given mode. */
	protected abstract void showRefreshing(Mode mode, boolean shown);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.refreshListener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshing = enabled;
	}

	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			showRefreshing(mode, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullStarted = mode == Mode.PULL_FROM_START ? isAtStart() : isAtEnd();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = mode == Mode.PULL_FROM_START ? ev.getY() - downY : downY - ev.getY();
			if (pullStarted && !refreshing && pulled > pullDistance) {
				startRefresh();
			}
			pullStarted = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStarted = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		showRefreshing(mode, true);
		if (refreshListener != null) {
			if (mode == Mode.PULL_FROM_START) {
				refreshListener.onPullDownToRefresh(this);
			} else {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
