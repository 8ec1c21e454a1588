/*
 * Shows one banner page in a full-screen WebView with zoom enabled. The page is a link URL or a
 * large image URL passed in the launching intent. When neither is passed, a background task asks
 * the weekly-picture service for them. loadContent picks what to show from the two shared fields:
 * it runs once at creation and again after the fetch. A chrome client drives the progress bar from
 * page-load progress.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseActivity {
    ProgressBar progressBar;
    WebView webView;
    /**
     * linkOut and bigImageUrl come from the intent extras "linkout" and "bigImgUrl", or from the
     * fetched banner data. loadContent prefers linkOut over bigImageUrl.
     */
    private String linkOut;
    private String bigImageUrl;
    BackView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        Intent intent = getIntent();
        if (intent != null) {
            linkOut = intent.getStringExtra("linkout");
            bigImageUrl = intent.getStringExtra("bigImgUrl");
        }
        initViews();
        // The fetch starts only when both extras are null or empty. If either one was passed, the
        // page loads straight from the intent.
        if (TextUtils.isEmpty(linkOut) && TextUtils.isEmpty(bigImageUrl)) {
            FetchBannerTask task = new FetchBannerTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // This runs before any fetch finishes. With both URLs empty it first loads the bundled
        // fallback image, then parseBannerResponse calls it again once data arrives.
        loadContent();
    }

    private void initViews() {
        backView = (BackView) findViewById(R.id.back_area);
        backView.setOnClickListener(new BannerClickListener(this));
        webView = (WebView) findViewById(R.id.content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Wide viewport together with overview mode opens the page zoomed out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new BannerWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Priority is link, then big image, then the packaged asset. So an empty link with an image
     * URL shows the image.
     */
    private void loadContent() {
        if (!TextUtils.isEmpty(linkOut)) {
            webView.loadUrl(linkOut);
        } else if (!TextUtils.isEmpty(bigImageUrl)) {
            webView.loadUrl(bigImageUrl);
        }else {
            webView.loadUrl("file:///android_asset/picture_weekly_fail.jpg");
        }
    }

    private class BannerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every navigated URL in this same WebView and returning true keeps followed
            // links inside the banner page.
            view.loadUrl(url);
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar stays visible for any progress below 100 and is hidden only at exactly 100.
            if (newProgress != 100) {
                progressBar.setVisibility(View.VISIBLE);
                DebugLog.logError("BannerActivity", "newProgress===" + newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                DebugLog.logError("BannerActivity", "newProgress===" + newProgress + "   gone ");
            }
        }
    }

    private class FetchBannerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return requestBanner(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            parseBannerResponse(result);
        }

        protected String requestBanner(Void... voids) {
            // The language query comes from the resource locale. Traditional Chinese in Taiwan
            // gives "?lang=zh_tw", other Chinese gives "?lang=zh", and every non-Chinese language
            // gives "?lang=en".
            StringBuffer sb = new StringBuffer(HttpUtil.getWeeklyPictureUrl());
            String lan = getResources().getConfiguration().locale.getLanguage();
            if (lan != null) {
                sb.append("?lang=");
                if (lan.equalsIgnoreCase("zh")) {
                    String country = getResources().getConfiguration().locale.getCountry();
                    if (country != null) {
                        if (country.equalsIgnoreCase("TW"))
                            sb.append("zh_tw");
                        else
                            sb.append("zh");
                    }
                } else {
                    //others not cn;
                    sb.append("en");
                }
            }
            String response = HttpUtil.httpGet(sb.toString());
            return response;
        }

        /**
         * The expected reply has an integer "rtn" and a "data" field holding JSON text, which is
         * parsed a second time. A null result does nothing. A non-zero rtn leaves both URLs
         * unchanged.
         */
        protected void parseBannerResponse(String result) {
            if (result != null) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    int rtn = responseJson.getInt("rtn");
                    if (rtn == 0) {
                        String dataStr = responseJson.getString("data");
                        JSONObject dataJson = new JSONObject(dataStr);
                        if (!dataJson.isNull("linkout")) {
                            linkOut = dataJson.getString("linkout");
                        }
                        if (!dataJson.isNull("bigImgUrl")) {
                            bigImageUrl = dataJson.getString("bigImgUrl");
                        }
                    }

                    // This runs whether or not rtn was 0, so a failed lookup reloads the fallback
                    // asset. A JSONException, including a missing "rtn" or "data", skips the
                    // reload entirely.
                    loadContent();
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        }
    }
}
