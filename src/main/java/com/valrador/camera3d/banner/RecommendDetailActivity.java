/*
 * Shows one picture topic taken from the static CurrentPicture.item: its title, its content page
 * in a WebView, and a commit button whose label or visibility follows the item's daysBetween code.
 * Pages can call onImageSelected through the jsObj bridge; the chosen URL then appears in a
 * preview overlay with a save button, and tapping the preview hides it through a timer and handler
 * message 291. Web errors post message 2 to show a retry view. A new intent reuses this screen to
 * open ContributeActivity with the current item. The listener classes in this package read the
 * activity's package-private fields directly.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

public class RecommendDetailActivity extends BaseActivity {
	BackView backView;
	WebView webView;
	TextView titleView;
	Button commitButton;
	FrameLayout previewLayout;
	ImageView previewImg;
	PressedImageView saveButton;
	ImageLoader imageLoader;

	String recommendUrl;
	PictureItem item;
	int itemId;

	DisplayImageOptions displayOptions;
	private jp.co.cyberagent.android.gpuimage.a_2 imageProcessor;
	Animation showAnim;
	Animation hideAnim;

	/**
	 * Replaced by each image the page selects; savePicture derives the file name from whatever
	 * value it holds when saving.
	 */
	String imageUrl = "http://imgsrc.baidu.com/forum/pic/item/33235343fbf2b211ab4bbab6ca8065380dd78eff.jpg";

	/**
	 * Created in a field initializer, so it handles messages on the main thread even when they are
	 * sent from Timer or timeout threads.
	 */
	Handler handler = new DetailHandler(this);

	NetworkRetryView networkError;

	/**
	 * Copied from the item in onCreate and read by DetailCommitListener; it stays 0 when no item
	 * is set.
	 */
	int daysBetween;
	/**
	 * Static and shared by every caller of isDoubleClick, so a preview tap within 600 ms of an
	 * accepted image selection is also rejected.
	 */
	public static Long lastClickTime = 0L;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_recommend_detail);

		// Set by PictureWeeklyItemClickListener just before this activity starts; when it is null
		// the title stays empty and no page loads.
		item = CurrentPicture.item;

		backView = (BackView) findViewById(R.id.backArea);
		webView = (WebView) findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		commitButton = (Button) findViewById(R.id.commit);
		previewLayout = (FrameLayout) findViewById(R.id.previewLayout);
		previewImg = (ImageView) findViewById(R.id.previewImg);
		saveButton = (PressedImageView) findViewById(R.id.savePic);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_adpter_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.recommend_adpter_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.recommend_adpter_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
				.build(); // 构建完成
		
		showAnim = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_show);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_hidden);
		
		imageLoader = ImageLoader.getInstance();
		
		imageProcessor = new jp.co.cyberagent.android.gpuimage.a_2(this);
		
		recommendUrl = getIntent().getStringExtra("recommendUrl");
		
		backView.setOnClickListener(new DetailBackListener(this));
		
		commitButton.setOnClickListener(new DetailCommitListener(this));
		
		previewImg.setOnClickListener(new PreviewClickListener(this));
		
		saveButton.setOnClickListener(new SavePicClickListener(this));
		
		previewLayout.setOnClickListener(new EmptyClickListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes JsBridge to page scripts under the name jsObj; only its methods marked
		// @JavascriptInterface are callable from the page.
		webView.addJavascriptInterface(new JsBridge(this), "jsObj");
		webView.setWebViewClient(new DetailWebViewClient());
		
		networkError = new NetworkRetryView(getApplicationContext());

		if (item != null) {

			// The item id must be a decimal integer string, or parseInt throws
			// NumberFormatException.
			itemId = Integer.parseInt(item.getItemId());
			daysBetween = item.getDaysBetween();
			
			int i = 1;
			// i is fixed at 1, so only the first case runs and the content URL loads unchanged.
			switch (i) {
			case 1:
				webView.loadUrl(item.getContentUrl());
				break;
			case 2:
				webView.loadUrl(item.getContentUrl());
				break;
			case 3:
				webView.loadUrl(item.getContentUrl().replace("staging.example", "192.168.20.203"));
				break;
			}
			
			titleView.setText(item.getTitle());
			
			// These rules match DetailCommitListener: zero or more and -2 get a label and an
			// action, while -1 and any other negative value hide the button.
			if (daysBetween >= 0) {
				commitButton.setText(getResources().getString(R.string.want_recommend));
			} else if (daysBetween == -1) {
				commitButton.setVisibility(View.GONE);
			} else if(daysBetween == -2){
				commitButton.setText(getResources().getString(R.string.delicate_sample));
			}else{
				commitButton.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent must run first, so that getIntent in openContribute returns the new intent's
		// recommendUrl rather than the original one.
		setIntent(intent);
		openContribute();
	}
	
	final void openPictureFrom(){
		Intent intent = new Intent(this, PictureFromActivity.class);
		startActivity(intent);
	}
	
	private void openContribute(){
		recommendUrl = getIntent().getStringExtra("recommendUrl");
		
		Intent intent = new Intent(getApplicationContext(), ContributeActivity.class);
		intent.putExtra("recommendUrl", recommendUrl);
		// The item travels as a Serializable extra under data, next to recommendUrl.
		intent.putExtra("data", item);
		startActivity(intent);
	}
	
	private void showPreview(){
		// Bridge calls arrive off the main thread, so the view changes are posted with
		// runOnUiThread.
		runOnUiThread(new ShowPreviewRunnable(this));
	}
	
	final void savePicture() {
		
		// A missing drawable or bitmap shows the save_fail toast; otherwise the drawable is cast
		// to BitmapDrawable to get the bitmap.
		if(previewImg.getDrawable() == null){
			Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
		}else{
			
			Bitmap bm = ((BitmapDrawable)previewImg.getDrawable()).getBitmap();
			if(bm == null){
				Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
			}else{
				String name = fileNameFromUrl(imageUrl);
				String folder = FileUtils.saveDir;
				String filePath = folder + "/" + name;
				
				File file = new File(filePath);
				// An existing file with the same name is never overwritten; the toast shows its
				// full path instead.
				if(file.exists()){
					Toast.makeText(getApplicationContext(), 
							String.format(getResources().getString(R.string.file_exists), filePath), Toast.LENGTH_LONG).show();
				}else{
					imageProcessor.a(bm, folder, name, new RecommendDetailSaveCallback(this));
				}
			}
			
		}
		
	}
	
	/**
	 * Returns the text after the last slash: a/b/photo.jpg gives photo.jpg, a string with no slash
	 * comes back whole, and a trailing slash yields an empty name.
	 */
	public String fileNameFromUrl(String url){
		String fileName = url;
		int index = url.lastIndexOf('/');
		if(index >= 0){
			fileName = url.substring(index + 1, url.length());
		}
		
		return fileName;
	}

	// true when called again within 600 ms of the last accepted call
	public static boolean isDoubleClick() {
		// lastClickTime moves only on accepted calls. With it at 1000, a call at 1400 is rejected
		// and leaves it at 1000, and a call at 1700 is accepted and sets it to 1700. A clock that
		// steps backwards gives timeD of zero or less, which is accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 600 ) {   
		    return true;   
		}
		lastClickTime = time;
		return false;
	}

	public class JsBridge {
		private Context context;

		public JsBridge(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void onImageSelected(String result) { // result is image url
			if(!isDoubleClick()){
				// show image
				imageUrl = result;
				showPreview();
			}
		}
		
	}

	class DetailWebViewClient extends WebViewClient {
		boolean loading = true;
		RecommendDetailActivity activity = RecommendDetailActivity.this;

		private DetailWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from following links inside the page; only loadUrl
			// calls change what it shows.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("BaseActivity", "onPageStarted --- ");
			// loading is set on every start and cleared in onPageFinished; the timeout task
			// started next receives this client.
			loading = true;
			new Thread(new RecommendDetailTimeoutTask(this)).start();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Message 2 makes DetailHandler show the error toast and the retry view.
			handler.sendEmptyMessage(2);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if(!networkError.isShowing()){
				networkError.hideRetryView(webView);
			}
			super.onPageFinished(view, url);
		}

	}

}
