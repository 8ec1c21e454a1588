/*
 * Puts a retry layout into the LinearLayout parent of a given view when loading fails, and takes
 * it out again. The layout is inflated once per instance and reused. Its button is wired to
 * RetryClickListener, which checks isClickThrottled, clears showing and messages the handler given
 * when the layout was first built. The showing flag records whether the retry layout is currently
 * shown.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

public class NetworkRetryView {
	public final static int STATE_NORMAL = 1;// 当前处于正常状态
	public final static int STATE_ERROR = 2;// 网络连接错误
	public final static int STATE_EMPTY = 3;// 返回的数据为空
	// 主要用于重新获取数据，定义为全局变量
	private View retryView;

	boolean showing = false;

	/**
	 * Static, so every instance shares the context set by the one-argument constructor.
	 */
	public static Context appContext;
	public Toast toast;

	public NetworkRetryView() {
	}

	public NetworkRetryView(Context context) {
		NetworkRetryView.appContext = context;
	}

	public void showRetryView(View view, Context context, Handler handler){
		// The view's parent must be a LinearLayout, or the cast throws ClassCastException.
		LinearLayout currentView = (LinearLayout) view.getParent();		
		if(retryView == null ){
			retryView = View.inflate(context, R.layout.online_error_btn_retry, null);
			ImageView retryBtn = (ImageView)retryView.findViewById(R.id.retryBtn);
			retryBtn.setOnClickListener(new RetryClickListener(this, handler));
			// Setting a null listener still makes the view clickable, so taps on the retry layout
			// are consumed instead of reaching views behind it.
			retryView.setOnClickListener(null);
		}	
		// 先将原来的view去掉
		while(currentView.getChildCount() > 1)
			currentView.removeViewAt(0);
		// 再将retry添加进去
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The trim loop keeps only the last child, and the retry layout goes in before it: a
		// parent with three children keeps the third, with the retry layout placed ahead of it.
		currentView.addView(retryView, 0, params);
		this.showing = true;
	}
	
	public void hideRetryView(View view){
		LinearLayout currentView = (LinearLayout) view.getParent();
		
		// Trimming to one child removes the retry layout only when it sits before the last child,
		// as showRetryView places it.
		this.showing = false;
		// 将retry去掉
		while(currentView.getChildCount() > 1)
			currentView.removeViewAt(0);
	}
	
	public boolean isShowing(){
		return this.showing;
	}
	
	
	public Long lastClickTime = 0L;
	/**
	 * Returns true when fewer than HttpUtil.TIMEOUT milliseconds have passed since the last
	 * accepted click. Only accepted clicks update lastClickTime. A zero or negative gap, such as
	 * two calls in the same millisecond, counts as not throttled.
	 */
	public boolean isClickThrottled() {
		long now = System.currentTimeMillis();
		long diff = now - lastClickTime;

		if (0 < diff && diff < HttpUtil.TIMEOUT.intValue()) {
			return true;
		}

		lastClickTime = now;
		return false;
	}

	

}
