// Plain stand-in for the X5 browser engine's settings (not rebuilt): hands each setting on to the system
// engine's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setJavaScriptEnabled(boolean on) {
        s.setJavaScriptEnabled(on);
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }
}
