/*
 * Shows the user agreement, a bundled HTML asset, in a WebView and picks the page from the device
 * locale's country. The China country code loads the zh page, the Taiwan code loads the tw page,
 * and an empty or any other country loads the en page. Back is routed to AppLauncher.launch
 * instead of finishing the activity.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

import java.util.Locale;

public class UserAgreementActivity extends Activity {
	BackView backView;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.lib_user_agreement);

		backView = (BackView) findViewById(ResourceIds.Ids.backArea);
		backView.setOnClickListener(new UserAgreementClickListener(this));
		
		webView = (WebView) findViewById(ResourceIds.Ids.content);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(false);
		// Loads the page fresh instead of from the WebView cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setBlockNetworkImage(false);
		// Images load automatically only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSetting.setLoadsImagesAutomatically(true);
		}else{
			webSetting.setLoadsImagesAutomatically(false);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Uses software rendering from Honeycomb on, the first level that has setLayerType.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);
		Configuration config = getResources().getConfiguration();
		Locale loc = config.locale;
		String country = loc.getCountry();
		// The country is a region code such as CN for Locale.CHINA or TW for Locale.TAIWAN; a
		// locale with no region gives an empty string.
		if(TextUtils.isEmpty(country)){
			webView.loadUrl("file:///android_asset/user_agreement_en.html");
		}else{
			if(country.equals(Locale.CHINA.getCountry())){
				webView.loadUrl("file:///android_asset/user_agreement_zh.html");
			}else if(country.equals(Locale.TAIWAN.getCountry())){
				webView.loadUrl("file:///android_asset/user_agreement_tw.html");
			}else{
				webView.loadUrl("file:///android_asset/user_agreement_en.html");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		AppLauncher.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
