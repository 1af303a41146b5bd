// Plain stand-in for the X5 browser engine's page callbacks (not rebuilt): WebView bridges the system
// engine's callbacks to these, with the stand-in WebView as argument.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
