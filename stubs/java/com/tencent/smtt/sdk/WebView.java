// Plain stand-in for the X5 browser engine's web view (not rebuilt): a FrameLayout holding a system
// android.webkit.WebView (its first child) and handing on to it; page callbacks are bridged to the stand-in
// clients.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wraps a system WebView that it adds as a child and passes loads, settings, the script bridge and
 * client callbacks on to it. The callbacks receive this wrapper, not the inner view.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(-1, -1));
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(web.getSettings());
        }
        return settings;
    }

    public void addJavascriptInterface(Object bridge, String name) {
        web.addJavascriptInterface(bridge, name);
    }

    public void setWebViewClient(final WebViewClient c) {
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return c.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                c.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                c.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient c) {
        web.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int progress) {
                c.onProgressChanged(WebView.this, progress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                c.onReceivedTitle(WebView.this, title);
            }
        });
    }

    public void destroy() {
        removeView(web);
        web.destroy();
    }
}
