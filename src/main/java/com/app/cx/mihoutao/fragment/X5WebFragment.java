/*
 * Follows the same pattern as WebFragment, using the X5 SDK's WebView (the app's X5WebView) and
 * the client classes from com.tencent.smtt.sdk. The URL comes from the constructor or the saved
 * arguments and is loaded in initViews. A WebViewClient toggles the progress bar and sends a few
 * link schemes to outside apps, and a WebChromeClient reports progress. JavaScript alerts are not
 * overridden here, so they fall back to the SDK's default handling.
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
import android.widget.ProgressBar;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.utils.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class X5WebFragment extends Fragment {

    @ViewInject(R.id.webview)
    X5WebView webView;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;
    String title="";
    String url="";

    public X5WebFragment(String url) {
        this.url = url;
        // Also kept as an argument, which the system hands back to a fragment that it re-creates
        // through the empty constructor.
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    public X5WebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_x5webview_layout,null);
        x.view().inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments override the field, because a fragment that was re-created through the
        // empty constructor keeps its URL only there.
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
        settings.setJavaScriptEnabled(true);
        // The cache-mode constant is taken from android.webkit.WebSettings and handed to the X5
        // settings object as a plain int.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            // The progress bar is hidden when a page finishes and shown again when the next one
            // starts.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ansen","拦截url:" + url);
            // Matching links are opened with ACTION_VIEW, and returning true keeps X5 from loading
            // them. If no installed app handles the scheme, the ActivityNotFoundException is
            // caught and the page stays as it is.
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

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The title is only logged; the title field is not updated.
            Log.i("ansen","网页标题:" + s);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // The progress value goes straight into the bar, with no scaling.
            progressBar.setProgress(i);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the X5 view's resources, and the field is nulled afterward.
        webView.destroy();
        webView=null;
    }
}
