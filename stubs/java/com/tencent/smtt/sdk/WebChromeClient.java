// Plain stand-in for the X5 browser engine's progress and title callbacks (not rebuilt): WebView bridges the
// system engine's callbacks to these.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int progress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
