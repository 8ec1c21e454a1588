/*
 * Shows a paged list of weekly picture topics fetched from the topics endpoint. onCreate builds
 * the views and starts the first LoadPageTask. Later pages load when the user pulls up at the end
 * or the last item becomes visible, and after a failure the handler requests the same page again.
 * Each buildPageUrl call advances the shared start and end counters, so it must run exactly once
 * per page request. Results are parsed into PictureItem objects and appended to pictures, which
 * the adapter is built from.
 */
package com.valrador.camera3d.banner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.NetworkRetryView;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureWeeklyActivity extends BaseActivity {
	
	String tag = "PictureWeeklyActivity";
	BackView backView;
	PullToRefreshListView pullListView;
	ListView listView;
	List<PictureItem> pictures = new ArrayList<PictureItem>();
	PictureAdapter adapter;
	NetworkRetryView networkError;
	private int pageSize = 10;
	/**
	 * Starts one page below zero, so the first buildPageUrl call lands on start 0 and end 10.
	 */
	int start = -pageSize;
	int end = 0;

	private Handler handler = new PictureWeeklyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_picture_weekly);
		initViews();
		new LoadPageTask(buildPageUrl()).execute();
	}

	private void initViews() {
		backView = (BackView) findViewById(R.id.back_area);
		pullListView = (PullToRefreshListView) findViewById(R.id.content);

		backView.setOnClickListener(new PictureWeeklyBackListener(this));

		listView = pullListView.getRefreshableView();

		listView.setOnItemClickListener(new PictureWeeklyItemClickListener(this));
		pullListView.setOnRefreshListener(new PictureWeeklyRefreshListener(this));
		pullListView.setOnLastItemVisibleListener(new PictureWeeklyLoadMoreListener(this));

		// Only pulling from the end is enabled, so the list has no pull-down refresh and pulls
		// only load further pages.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		
		networkError = new NetworkRetryView();
	}

	private void showPictures(List<PictureItem> pictureList) {
		// New items are appended and earlier pages stay. The adapter is created once on the first
		// page, and later pages only notify it.
		pictures.addAll(pictureList);
		if (adapter == null) {
			adapter = new PictureAdapter(getApplicationContext(), pictures, handler);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private List<PictureItem> parsePictures(String result) {
		List<PictureItem> pictureList = new ArrayList<PictureItem>();

		// A null result yields an empty list rather than an error.
		if (null == result) {
			return pictureList;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			// Items are read only when err is 0; any other value, or text that fails JSONObject
			// parsing, leaves the list empty.
			if (jsonObject.getInt("err") == 0) {
				JsonParser parser = new JsonParser();
				Gson gson = new Gson();
				
				// The data array is turned back into text and parsed by Gson, so each element
				// binds to PictureItem by field name.
				for (JsonElement item : parser.parse(jsonObject.get("data").toString()).getAsJsonArray()) {
					pictureList.add(gson.fromJson(item, PictureItem.class));
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return pictureList;
	}

	final String buildPageUrl() {
		// Advances both counters by pageSize, then fills the start parameter with start and the
		// rows parameter with end: the first call gives start=0&rows=10, the second
		// start=10&rows=20.
		start += pageSize;
		end += pageSize;
		Log.e(tag, "start = " + start + "  end = " + end);
		return String.format(WeeklyHttpUtil.getTopicsUrl(), start, end);
	}

	public class LoadPageTask extends AsyncTask<Void, Void, String> {

		private String url;

		public LoadPageTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(final Void... unused) {
			return fetch();
		}

		protected String fetch(Void... args) {
			// Runs on the background thread; a null return stands for a blank URL, a response code
			// other than 200, or an exception inside WeeklyHttpUtil.
			return WeeklyHttpUtil.getText(url, PictureWeeklyActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		protected void onResult(String result) {
			if (result != null) {
				if(!networkError.isShowing()){
					networkError.hideRetryView(pullListView);
				}
				showPictures(parsePictures(result));
				pullListView.onRefreshComplete();
			} else {
				showToast(R.string.network_error);
				// The handler is handed to the retry view; a message with what 1 on it rewinds the
				// counters and reloads the page that failed.
				networkError.showRetryView(pullListView, getApplicationContext(), handler);
			}
		}
	}
}
