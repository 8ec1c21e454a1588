/*
 * Help screen that shows a bundled HTML page in a zoomable WebView and wires the back area to
 * VrGuideHelpFinishListener. loadHelpPage checks the locale's country against China and Taiwan,
 * but every branch, including the empty-country case, loads the same asset, so each locale
 * currently sees the same page.
 */
package com.valrador.camera3d.vrmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.Locale;

public class VrGuideHelpActivity extends BaseActivity {
	String tag = "VrGuideHelpActivity";

	WebView webView;
	BackView backView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first, even
		// before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// initViews must run before loadHelpPage because it assigns webView.
		initViews();
		
		loadHelpPage();
	}

	private void initViews() {
		backView = (BackView) findViewById(R.id.back_area);
		backView.setOnClickListener(new VrGuideHelpFinishListener(this));

		webView = (WebView) findViewById(R.id.content);
		
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The wide viewport together with overview mode starts the page zoomed out to fit the
        // screen width.
        settings.setUseWideViewPort(true);        
        settings.setLoadWithOverviewMode(true);        
	}
	
	private void loadHelpPage() {
        // The country code can be empty, for example for a language-only locale, which the else
        // branch covers.
        String country = getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
        	if (country.equals(Locale.CHINA.getCountry()))
        		webView.loadUrl("file:///android_asset/vr_help.html");
        	else if (country.equals(Locale.TAIWAN.getCountry()))
        		webView.loadUrl("file:///android_asset/vr_help.html");
        	else
        		webView.loadUrl("file:///android_asset/vr_help.html");
        } else {
    		webView.loadUrl("file:///android_asset/vr_help.html");
        }
	}
}
