/*
 * Shows one of two bundled HTML help pages in a WebView, picked by the "helpType" intent extra,
 * which falls back to HELP_TYPE_3D when absent; back finishes the screen.
 */
package com.valrador.camera3d.settings;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

public class HelpActivity extends BaseActivity {
    String tag = "HelpActivity";
    WebView webView;
    BackView backView;
    public static final int HELP_TYPE_3D = 0;
    public static final int HELP_TYPE_VR_CONTROLLER = 1;
    String[] pageTitles = {"", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        int helpType = getIntent().getIntExtra("helpType", 0);

        // Views must be set up first, because loadHelpPage uses webView.
        initViews();
        loadHelpPage(helpType);
    }

    private void initViews() {
        backView = (BackView) findViewById(R.id.back_area);
        backView.setOnClickListener(new HelpBackListener(this));

        webView = (WebView) findViewById(R.id.content);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport with overview mode fits the page to the screen width at first, while pinch
        // zoom stays available with the on-screen zoom buttons hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    private void loadHelpPage(int helpType) {
        switch (helpType) {
            case HELP_TYPE_3D:
                webView.loadUrl("file:///android_asset/how_to_take_3d.html");
                break;
            case HELP_TYPE_VR_CONTROLLER:
                webView.loadUrl("file:///android_asset/vr_controller_help.html");
            // Any other helpType loads nothing, leaving the WebView blank.
            default:
                break;
        }
    }
}
