/*
 * Builds one page of the view pager with album, cloud, banner and connect-box buttons. It places
 * them by arithmetic on screen and icon sizes and picks regional artwork from the device locale.
 * Clicks go to a PageNavigator as page targets, and onActivityCreated takes that navigator from
 * the host activity. When the view is created, a background task fetches a language-tagged JSON
 * response and stores its url, linkout and bigImgUrl values for the three getters, which return
 * null until that task succeeds.
 */
package com.valrador.camera3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseFragmentV4;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment2 extends BaseFragmentV4 implements View.OnClickListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in setImages with the regional banner as placeholder, so it is null until onCreateView
	 * has run.
	 */
	DisplayImageOptions displayOptions;
	private PressedImageView albumButton, connectBoxButton, bannerButton,
			cloudButton;
	private ImageView backgroundView;
	private View rootView;
	/**
	 * Every click path checks this for null, so clicks that arrive before it is set are dropped.
	 */
	private PageNavigator listener;
	/**
	 * 外链和图片地址
	 */
	private String url, linkOut, bigImageUrl;

	public MainFragment2() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 // The pager is passed only so the root gets matching layout params; attachToRoot is
		 // false, so the pager adds the returned view itself. rootView must be set before
		 // initViews, which finds every child through it.
		 rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_main_2,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		initViews();
		// Runs on the thread pool rather than the serial default executor, and the parsed values
		// land in the fields on the UI thread.
		new AlbumUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the host does not implement PageNavigator, and it
		// replaces any listener given earlier through setListener.
		listener = (PageNavigator) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void setListener(PageNavigator listener) {
		this.listener = listener;
	}

	private void initViews() {
		albumButton = (PressedImageView) rootView.findViewById(R.id.album);
		connectBoxButton = (PressedImageView) rootView
				.findViewById(R.id.connect_box);
		bannerButton = (PressedImageView) rootView.findViewById(R.id.banner);
		cloudButton = (PressedImageView) rootView.findViewById(R.id.cloud);
		backgroundView = (ImageView) rootView.findViewById(R.id.fragmentBg);

		connectBoxButton.setVisibility(View.GONE);

		layoutViews();

		albumButton.setOnClickListener(this);
		connectBoxButton.setOnClickListener(this);
		bannerButton.setOnClickListener(this);
		cloudButton.setOnClickListener(this);

		setImages();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album:
			if (listener != null) {
				listener.navigate(PageNavigator.PageTarget.OPEN_ALUBM);
			}
			break;
		case R.id.cloud:
			if (listener != null) {
				listener.navigate(PageNavigator.PageTarget.OPEN_CLOUD);
			}
			break;
		case R.id.banner:
			if (listener != null) {
				listener.navigate(PageNavigator.PageTarget.OPEN_BANNER);
			}
			break;
		case R.id.connect_box:
			if (listener != null) {
				listener.navigate(PageNavigator.PageTarget.OPEN_CONECTION_BOX);
			}
			break;
		default:
			break;
		}
	}
	
	public String getLinkOut(){
		return linkOut;
	}
	
	public String getBigImageUrl(){
		return bigImageUrl;
	}
	
	public String getUrl(){
		return url;
	}

	private void layoutViews() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumButton
				.getLayoutParams();
		// screenHeight, iconSize and iconOffset come from the base fragment. Album is centred
		// vertically, then raised by iconOffset; with 1920, 200 and 300 the top margin is 860 -
		// 300 = 560.
		params.topMargin = (screenHeight - iconSize) / 2 - iconOffset;
		albumButton.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) cloudButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = (screenHeight - iconSize) / 2;
		// Cloud and banner sit at the vertical centre, shifted iconOffset left and right of the
		// horizontal centre by margins taken from opposite parent edges.
		params.leftMargin = (screenWidth - iconSize) / 2 - iconOffset;
		cloudButton.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) bannerButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = (screenHeight - iconSize) / 2;
		params.rightMargin = (screenWidth - iconSize) / 2 - iconOffset;
		bannerButton.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) connectBoxButton
				.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, R.id.camera_img);
		// With the numbers above, the margin under camera_img is 600 - 200 + 30 = 430.
		params.topMargin = 2 * iconOffset - iconSize + 30; // 30-little shift
		connectBoxButton.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixels are allocated; outHeight is the height after
		// density scaling and centres the background vertically.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.main_fragment_bg, options);
		params.topMargin = (screenHeight - options.outHeight) / 2;
		backgroundView.setLayoutParams(params);
	}

	/**
	 * 根据地区给图片赋值
	 */
	private void setImages() {
		int resId = R.drawable.banner_us;
		// The country comes from the configuration locale; an empty country gets the same US
		// artwork as any unlisted one.
		String simCountryIso = getResources().getConfiguration().locale
				.getCountry();
		if (!TextUtils.isEmpty(simCountryIso)) {
			if (simCountryIso.equals(Locale.CHINA.getCountry())) {
				albumButton.setImageResource(R.drawable.album);
				connectBoxButton.setImageResource(R.drawable.connect_box);
				cloudButton.setImageResource(R.drawable.cloud);
				bannerButton.setImageResource(R.drawable.icon_recommend_zh);
				resId = R.drawable.banner_zh;
			} else if (simCountryIso.equals(Locale.TAIWAN.getCountry())) {
				albumButton.setImageResource(R.drawable.album_tw);
				connectBoxButton.setImageResource(R.drawable.connect_box_tw);
				cloudButton.setImageResource(R.drawable.cloud_tw);
				bannerButton.setImageResource(R.drawable.icon_recommend_tw);
				resId = R.drawable.banner_tw;
			} else {
				albumButton.setImageResource(R.drawable.album_us);
				connectBoxButton.setImageResource(R.drawable.connect_box_us);
				cloudButton.setImageResource(R.drawable.cloud_us);
				bannerButton.setImageResource(R.drawable.icon_recommend_us);
			}
		} else {
			albumButton.setImageResource(R.drawable.album_us);
			connectBoxButton.setImageResource(R.drawable.connect_box_us);
			cloudButton.setImageResource(R.drawable.cloud_us);
			bannerButton.setImageResource(R.drawable.icon_recommend_us);
		}

		// resId is shown while loading, for an empty URI and on failure, so a missing remote image
		// still shows the regional banner.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
				.build();

	}

	private class AlbumUrlTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return buildRequestUrl();
		}

		@Override
		protected void onPostExecute(String result) {
			parseResult(result);
		}

		protected String buildRequestUrl(Void... v) {
			StringBuffer buffer = new StringBuffer(HttpUtil.getWeeklyPictureUrl());
			String language = MainFragment2.this.getResources().getConfiguration().locale.getLanguage();
			// Chinese with country TW asks for zh_tw, other Chinese for zh, and every other
			// language for en; a zh_CN locale yields ?lang=zh.
			if(language != null){
				buffer.append("?lang=");
				if(language.equalsIgnoreCase("zh")){
					String contry = MainFragment2.this.getResources().getConfiguration().locale.getCountry();
					if(contry != null){
						if(contry.equalsIgnoreCase("TW")){
							buffer.append("zh_tw");
						}else{
							buffer.append("zh");
						}
					}
					
				}else{
					buffer.append("en");
				}
			}
			String url = buffer.toString();
			String result = HttpUtil.httpGet(url);
			return result;
		}

		protected void parseResult(String result) {
			if (result != null) {
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					int returnCode = json.getInt("rtn");
					// A non-zero rtn is ignored, leaving the fields unchanged.
					if (returnCode == 0) {
						// Reading data with getString and parsing again accepts both a nested
						// object and an object encoded as a string.
						JSONObject dataJson = new JSONObject(json.getString("data"));

						// Each value is taken only when its key exists and is not JSON null, so a
						// missing key keeps the earlier value.
						if (!dataJson.isNull("url")) {
							url = dataJson.getString("url");
						}
						
						if (!dataJson.isNull("linkout")) {
							linkOut = dataJson.getString("linkout");
						}
						
						if (!dataJson.isNull("bigImgUrl")) {
							bigImageUrl = dataJson.getString("bigImgUrl");
						}

					}
				} catch (JSONException e) {
					// A malformed response keeps whichever fields were assigned before the
					// exception.
					e.printStackTrace();
				}
			}
		}

	}

}
