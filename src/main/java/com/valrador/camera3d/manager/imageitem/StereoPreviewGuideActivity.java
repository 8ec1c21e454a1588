package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

/**
 * Shows a bundled HTML guide page from the app's assets in a full-screen WebView with JavaScript
 * enabled. The back area and the back key are routed to other screens instead of simply closing
 * this one.
 */
public class StereoPreviewGuideActivity extends Activity {
    BackView backView;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.stereo_preview_guide);

        backView = (BackView) findViewById(R.id.backArea);
        // The back area gets its own listener, GuideAppreciateClickListener, built with this
        // activity.
        backView.setOnClickListener(new GuideAppreciateClickListener(this));

        webView = (WebView) findViewById(R.id.content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GuideWebViewClient());
        webView.loadUrl("file:///android_asset/stereo_preview_appreciate.html");
    }

    /**
     * Returning true from shouldOverrideUrlLoading cancels every navigation the page starts, so
     * the WebView stays on the asset page.
     */
    private class GuideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * The superclass is not called, so the default back behaviour that finishes the activity does
     * not run; AppLauncher.launch handles the key instead.
     */
    @Override
    public void onBackPressed() {
        AppLauncher.launch(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
