/*
 * Steps the welcome WebView back one page, or closes the welcome activity when the WebView has no
 * history; the script bridge posts it to the UI thread.
 */
package com.valrador.camera3d;

class GoBackRunnable implements Runnable {
    final WelcomeActivity.WelcomeJsBridge jsBridge;

    GoBackRunnable(WelcomeActivity.WelcomeJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void run() {
        if (jsBridge.activity.webView.canGoBack()) {
            jsBridge.activity.webView.goBack();
        } else {
            jsBridge.activity.finish();
        }
    }
}
