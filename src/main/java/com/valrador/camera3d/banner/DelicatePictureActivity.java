/*
 * Shows a topic's web page and lets the user preview and save a picture the page picks. onCreate
 * wires the views, loads pageInfo's content URL into a WebView with JavaScript on, and exposes
 * JsBridge to the page as jsObj. The page calls onImageSelected, which stores imageUrl and posts
 * DelicatePictureShowTask to the UI thread. saveImage later takes the bitmap from previewImage and
 * names the file after imageUrl. PageClient stops the WebView from following links, starts a
 * DelicatePictureTimeoutTask for each page load and reports load errors to handler.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.NetworkRetryView;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;

/**
 * The best pictures of a finished topic: the topic's page in a WebView; a picture the page selects
 * through jsObj is previewed and can be saved. Nothing is contributed from here.
 */
public class DelicatePictureActivity extends BaseActivity {
	BackView backView;
	WebView webView;
	TextView titleView;
	FrameLayout previewLayout;
	ImageView previewImage;
	PressedImageView saveButton;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	Animation showAnim;
	Animation hideAnim;
	/**
	 * Written on a WebView thread in JsBridge and read on the UI thread by saveImage; it stays
	 * null until the page selects a picture.
	 */
	String imageUrl;

	PictureItem pageInfo;
	NetworkRetryView pageHelper;
	Handler handler = new DelicatePictureHandler(this);
	private jp.co.cyberagent.android.gpuimage.a_2 imageProcessor;
	/**
	 * Static, so the 600 ms window in isRecentClick is shared by every instance of this screen.
	 */
	public static Long lastClickTime = 0L;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_delicate_picture);

		// The topic comes from CurrentPicture, set by the weekly list; if it is null, no page is
		// loaded and the title stays empty.
		pageInfo = CurrentPicture.item;

		backView = (BackView) findViewById(R.id.backArea);
		webView = (WebView) findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		previewLayout = (FrameLayout) findViewById(R.id.previewLayout);
		previewImage = (ImageView) findViewById(R.id.previewImg);
		saveButton = (PressedImageView) findViewById(R.id.savePic);

		// Images are cached in memory only and decoded as RGB_565, two bytes a pixel instead of
		// four; the default drawable covers the loading, empty and failed cases.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_adpter_default)
				.showImageForEmptyUri(R.drawable.recommend_adpter_default)
				.showImageOnFail(R.drawable.recommend_adpter_default)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		showAnim = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_show);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_hidden);
		imageLoader = ImageLoader.getInstance();
		imageProcessor = new jp.co.cyberagent.android.gpuimage.a_2(this);

		backView.setOnClickListener(new DelicatePictureBackClickListener(this));
		previewImage.setOnClickListener(new DelicatePictureHideClickListener(this));
		saveButton.setOnClickListener(new DelicatePictureReloadClickListener(this));
		previewLayout.setOnClickListener(new DelicatePictureNoOpClickListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		// Only the @JavascriptInterface methods of JsBridge are reachable from the page, under the
		// name jsObj; this needs JavaScript on, as set just above.
		webView.addJavascriptInterface(new JsBridge(), "jsObj");
		webView.setWebViewClient(new PageClient(this));

		pageHelper = new NetworkRetryView(getApplicationContext());

		if (pageInfo != null) {
			webView.loadUrl(pageInfo.getContentUrl());
			titleView.setText(pageInfo.getTitle());
		}
	}

	/**
	 * Saves the previewed bitmap under the file name of imageUrl into the save folder; an existing
	 * file is not overwritten.
	 */
	final void saveImage() {
		if (previewImage.getDrawable() == null) {
			showToast(R.string.save_fail);
			return;
		}
		// Assumes the preview holds a BitmapDrawable.
		Bitmap bm = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();
		if (bm == null) {
			showToast(R.string.save_fail);
			return;
		}
		// The file name is what follows the last slash, e.g. pics/a/b.jpg gives b.jpg; with no
		// slash, lastIndexOf gives -1 and the whole string is kept.
		String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
		String folder = FileUtils.saveDir;
		String filePath = folder + "/" + name;
		if (new File(filePath).exists()) {
			Toast.makeText(getApplicationContext(),
					String.format(getResources().getString(R.string.file_exists), filePath), Toast.LENGTH_LONG).show();
		} else {
			// The bitmap, folder and name go to imageProcessor together with a
			// DelicatePictureSaveCallback bound to this screen.
			imageProcessor.a(bm, folder, name, new DelicatePictureSaveCallback(this));
		}
	}

	// true when called again within 600 ms of the last accepted call
	static boolean isRecentClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: the first call sees lastClickTime 0, is accepted and records the time. A call
		// 300 ms later gives timeD 300, is rejected and leaves lastClickTime alone, so a call 700
		// ms after the accepted one is accepted again. A difference of 0 or below (same
		// millisecond, or a clock set back) is also accepted.
		if (0 < timeD && timeD < 600) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public class JsBridge {

		/**
		 * Called on a WebView thread with the selected picture's URL.
		 */
		@JavascriptInterface
		public void onImageSelected(String result) {
			// A second selection within 600 ms is dropped. imageUrl is written before the task is
			// posted, so the task runs with the new URL.
			if (!isRecentClick()) {
				imageUrl = result;
				// Views may only be touched on the UI thread, so the preview is shown through
				// runOnUiThread.
				runOnUiThread(new DelicatePictureShowTask(DelicatePictureActivity.this));
			}
		}
	}

	class PageClient extends WebViewClient {
		boolean loading = true;
		DelicatePictureActivity activity;

		PageClient(DelicatePictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the link itself, and nothing here loads
			// it, so the topic page stays.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// loading is set again before the task starts for each load, and cleared in
			// onPageFinished.
			loading = true;
			new Thread(new DelicatePictureTimeoutTask(this)).start();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Message 2 goes to this screen's handler before the default error handling runs.
			handler.sendEmptyMessage(2);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (!pageHelper.isShowing()) {
				pageHelper.hideRetryView(webView);
			}
			super.onPageFinished(view, url);
		}
	}
}
