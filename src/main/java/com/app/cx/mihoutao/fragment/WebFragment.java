/*
 * Hosts a platform WebView that loads one URL. The URL is given to the constructor, saved in the
 * arguments and read back from them in onActivityCreated. initViews loads the URL, then installs a
 * WebViewClient and a WebChromeClient and adjusts the settings. The WebViewClient shows the
 * progress bar while a page loads and hands a few link schemes to outside apps. The
 * WebChromeClient feeds load progress into the bar and shows JavaScript alerts as native dialogs.
 * onDestroy releases the WebView.
 */
package com.app.cx.mihoutao.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.cx.mihoutao.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebFragment extends Fragment {

    @ViewInject(R.id.webview)
    WebView webView;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;
    String title="";
    String url="";

    public WebFragment(String url) {
        this.url = url;
        // Also kept as an argument, which the system hands back to a fragment that it re-creates
        // through the empty constructor.
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    public WebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_webview_layout,null);
        x.view().inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments override the field. In a fragment that was re-created through the empty
        // constructor, the field is empty and only the arguments still hold the URL.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        initViews();
    }

    private void initViews(){
        webView.loadUrl(url);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings=webView.getSettings();
        // JavaScript is enabled, and LOAD_NO_CACHE makes loads go to the network without reading
        // the HTTP cache.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // The progress bar is hidden when a page finishes and shown again at the next
            // onPageStarted, so each navigation shows it once more.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ansen","拦截url:" + url);
            // Matching links are opened with ACTION_VIEW, and returning true stops the WebView
            // from loading them itself. If no installed app handles the scheme, the
            // ActivityNotFoundException is caught and the page stays as it is.
            if (url.startsWith("weixin://") //微信
                    || url.startsWith("alipays://") //支付宝
                    || url.startsWith("mailto:") //邮件
                    || url.startsWith("tel:")//电话
                    ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private android.webkit.WebChromeClient webChromeClient = new android.webkit.WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, android.webkit.JsResult jsResult) {

            // The message is shown in a dialog that cannot be cancelled and whose single button
            // has no listener, so it only closes the dialog.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(webView.getContext())
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // The alert is confirmed at once, so the page's script continues without waiting for
            // the user to close the dialog. Returning true tells the WebView the alert was
            // handled, so its own dialog is not shown.
            jsResult.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The title is only logged; the title field is not updated.
            super.onReceivedTitle(webView, title);
            Log.i("ansen","网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // newProgress runs from 0 to 100.
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the WebView's native resources, and the field is nulled so the fragment
        // no longer refers to the destroyed view.
        webView.destroy();
        webView=null;
    }
}
