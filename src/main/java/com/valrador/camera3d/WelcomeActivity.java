/*
 * Splash screen that shows a static image and asks an ad server for a page URL; if one arrives, it
 * shows that page in a WebView with a counting skip button before moving on. A splash timer posts
 * JumpRunnable after two seconds. By then, WelcomeResponseListener may have set webLoaded and
 * started loading the page, which decides whether the countdown runs or the app moves on at once.
 * The skip button, the countdown's end, an action-2 page link and any failure during setup all
 * leave through skipToNext. It cancels the pending jump and the countdown, then opens the VR guide
 * or the VR main screen, depending on a stored preference. Page links are intercepted, so
 * downloads, custom-scheme actions and web links are handled here.
 */
package com.valrador.camera3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrador.camera3d.base.BaseServerActivity;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

import java.util.List;

public class WelcomeActivity extends BaseServerActivity {
    /**
     * Read with a default of true in skipToNext; the guide listeners store false once the guide
     * has been passed.
     */
    public static final String PREF_SHOW_GUIDE_KEY = "pref_show_guide_key";
    boolean showGuide = true;

    /**
     * Splash delay before JumpRunnable runs, and the length of the skip countdown, both in
     * milliseconds.
     */
    private long splashDelayMillis = 2000;
    private long skipDurationMillis = 5000;

    /**
     * Package-visible so that WelcomeResponseListener can load into it and GoBackRunnable can
     * navigate it.
     */
    WebView webView;

    Button skipButton;
    SkipCountdownTimer skipTimer;
    private Handler handler; // 用于启动欢迎界面跳转到主界面的Handler

    private FrameLayout webContainer;
    ImageView picView;// 图片广告View
    /**
     * Set true by WelcomeResponseListener only when the reply carries a non-empty URL;
     * JumpRunnable reads it to choose between the countdown and moving on at once.
     */
    boolean webLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title request above has to come before setContentView, which is why it is the
        // first call here.
        super.onCreate(savedInstanceState);

        MultiDex.install(this);
        setContentView(R.layout.activity_welcome);
        // Any exception while building the views or sending the ad request skips the splash and
        // moves straight on.
        try {
            initViews();
            loadAd();
        } catch (Exception e) {
            skipToNext();
        }
    }

    private void initViews() {
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);
        picView = (ImageView)findViewById(R.id.iv_welcome_pic);
        picView.setVisibility(View.VISIBLE);
        skipButton = (Button) findViewById(R.id.btn_welcome_skip);
        skipButton.setVisibility(View.GONE);
        // Counts down skipDurationMillis in one-second ticks; only JumpRunnable starts it, and
        // only once an ad page has loaded.
        skipTimer = new SkipCountdownTimer(skipDurationMillis, 1000);
        skipButton.setOnClickListener(new WelcomeSkipClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setBlockNetworkImage(false);
        // On KitKat and later, images load at once; on older versions loading starts off and is
        // switched on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from Honeycomb on, hence the version check.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webClient = new WelcomeWebClient();
        webView.setWebViewClient(webClient);
    }

    public void loadAd() {
        // 开启启动界面计时器
        startSplashTimer();

        // The splash timer is started before the request is sent, so the two-second jump runs
        // whether or not the ad server answers.
        webLoaded = false;

        requestAd("https://adserver.example/v1/ad");
    }

    private void requestAd(String url) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, (org.json.JSONObject) null,
                new WelcomeResponseListener(this), new WelcomeErrorListener(this));
        // requestQueue is inherited from BaseServerActivity; success and failure go to
        // WelcomeResponseListener and WelcomeErrorListener.
        requestQueue.add(jsObjRequest);
    }

    /**
     * Reads the numeric action query parameter of a custom-scheme URL. A missing or non-numeric
     * value is ignored, 1 does nothing, and 2 leaves the splash through skipToNext.
     */
    private void handleAction(String url) {
        Uri uri = Uri.parse(url);
        String action = uri.getQueryParameter("action");
        int actionCode;
        try {
            actionCode = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            return;
        }
        switch (actionCode) {
            case 1:
                break;
            case 2:
                skipToNext();
                break;
        }
    }

    private WelcomeWebClient webClient;

    private class WelcomeWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns image loading on after the first page finishes, for the versions where
            // initViews left it off.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        /**
         * Every URL is consumed by returning true. APK links stop the countdown and go to the
         * system viewer, and the custom scheme goes to handleAction. Http and https links stop the
         * countdown and load in this WebView, and other schemes are dropped. The label is reset
         * first because the countdown may be cancelled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            skipButton.setText("跳过");
            if (url.endsWith(".apk")) {
                skipTimer.cancel();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("meidoulive:")) {
                handleAction(url);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                skipTimer.cancel();
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * skipToNext nulls this, and the guard against a repeated jump checks for that.
     */
    private Runnable jumpRunnable = new JumpRunnable(this);

    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webClient = null;
        super.onDestroy();
    }

    /**
     * 开启启动界面跳转计时器
     */
    private void startSplashTimer() {
        // The Handler is bound to the calling thread, here the main thread from onCreate;
        // skipToNext uses it to remove the pending jump.
        handler = new Handler();
        handler.postDelayed(jumpRunnable, splashDelayMillis);
    }

    /**
     * 跳转到主界面
     */
    public void skipToNext() {
        // 防止重复跳转
        if (handler != null && jumpRunnable != null) {
            handler.removeCallbacks(jumpRunnable);
        }
        // Cancelling here covers early exits through the skip button or a page action while the
        // countdown is still running.
        skipTimer.cancel();
        jumpRunnable = null;
        handler = null;
        // The default of true sends a first launch, before any guide listener has stored false, to
        // VRGuideActivity.
        showGuide = PrefsHelper.getBooleanWithDefault(this, PREF_SHOW_GUIDE_KEY, true);
        Intent intent = showGuide ? new Intent(this,
                VRGuideActivity.class)
                : new Intent(this, VRMainActivity.class);
        startActivity(intent);
        WelcomeActivity.this.finish();
    }

    /**
     * Looks up this app's process among the running processes and reports whether its importance
     * is IMPORTANCE_BACKGROUND; it returns false when the process is not listed.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    class SkipCountdownTimer extends CountDownTimer {

        public SkipCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label goes back to plain skip text. The app moves on only while it is not in the
            // background; otherwise the splash stays until the user acts.
            skipButton.setText("跳过");

            if (!isAppInBackground(WelcomeActivity.this.context)) {
                skipButton.setClickable(false);
                skipToNext();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows whole seconds left, rounded down: with 4600 ms remaining, the label
            // shows 4.
            skipButton.setClickable(true);
            skipButton.setText("跳过(" + millisUntilFinished / 1000 + ")");
        }

    }

    /**
     * Its JavascriptInterface methods are called from page script off the UI thread, so
     * goBackOrFinish posts GoBackRunnable to the UI thread to touch the WebView.
     */
    class WelcomeJsBridge {
        // outer activity, reachable from GoBackRunnable
        final WelcomeActivity activity = WelcomeActivity.this;
        private Context context;
        private long createdAt;

        WelcomeJsBridge(Context context) {
            this.context = context;
            createdAt = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void closeActivity() {
            WelcomeActivity.this.finish();
        }

        @JavascriptInterface
        public void onScriptMessage(String message) {
        }

        @JavascriptInterface
        public void goBackOrFinish() {
            WelcomeActivity.this.runOnUiThread(new GoBackRunnable(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by a call to AppLauncher.launch with this activity, in place of the
        // default finish.
        com.valrador.vn.vrcamera.Sego.AppLauncher.launch(this);
    }
}
// class WelcomeActivity ends
