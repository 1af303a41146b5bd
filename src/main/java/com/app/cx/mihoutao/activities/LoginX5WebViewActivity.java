/*
 * Shows the page named by the "url" intent extra in an X5WebView with JavaScript on, and exposes
 * an AndroidtoJs object to page scripts as "app". The two client objects drive the progress bar: a
 * page start shows it, progress updates set its value, and a page finish hides it. A drawer holds
 * a menu list whose item clicks go to MenuManager by position. The button that opens the drawer is
 * hidden in initView. A title of "农资商城" switches the header styling and sets the shared
 * MainActivity.menuPosition.
 */
package com.app.cx.mihoutao.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.MenuListAdapter;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.intentmanager.MenuManager;
import com.app.cx.mihoutao.jsintface.AndroidtoJs;
import com.app.cx.mihoutao.utils.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_x5webview_layout)
public class LoginX5WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    X5WebView webView;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.ll_linearlayout)
    LinearLayout ll_linearlayout;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @ViewInject(R.id.fl_bg)
    View fl_bg;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;
    @ViewInject(R.id.ll_right_button)
    LinearLayout ll_right_button;
    @ViewInject(R.id.fl_draw)
    RelativeLayout fl_draw;
    @ViewInject(R.id.l_view)
    View l_view;

    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is read first, and the clients are attached before loadUrl so the first page
        // already reports progress.
        url = getIntent().getStringExtra("url");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Added before loadUrl so the page being loaded can reach the object under the name "app".
        webView.addJavascriptInterface(new AndroidtoJs(this), "app");

        webView.loadUrl(url);
        initView();
    }

    MenuListAdapter menuAdapter;
    String title = "";

    private void initView() {
        ll_right_button.setVisibility(View.GONE);
        // The "title" extra must be present, since equals is called on it directly.
        title = getIntent().getStringExtra("title");
        // For this title the header turns transparent, the background view is hidden and a header
        // image is drawn; menuPosition is set to 6 as a static shared with MainActivity.
        if (title.equals("农资商城")) {
            MainActivity.menuPosition = 6;
            fl_bg.setVisibility(View.GONE);
            ll_linearlayout.setBackgroundColor(Color.parseColor("#00000000"));
            l_view.setBackgroundResource(R.mipmap.header_bg);
        }
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        menuAdapter = new MenuListAdapter(this, null);
        lv_listview.setAdapter(menuAdapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row's position is passed to MenuManager, which picks the
                // destination.
                MenuManager.getInstance().toActivity(LoginX5WebViewActivity.this, i);
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("webtrace", "拦截url:" + url);
            // Only logs the URL and then returns the default result.
            return super.shouldOverrideUrlLoading(view, url);
        }


    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webtrace", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress is passed straight to the bar as its progress value.
            progressBar.setProgress(newProgress);
        }
    };

    @Event(value = R.id.iv_left_buttonimg)
    private void toFinish(View view) {
        finish();
    }

    @Event(value = R.id.ll_right_button)
    private void toOpen(View view) {
        // Opens the drawer on the fl_draw panel; this only fires if ll_right_button is made
        // visible again.
        drawer_layout.openDrawer(fl_draw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the activity's own teardown, and the field is cleared so
        // the destroyed view is not kept referenced.
        webView.destroy();
        webView = null;
    }
}
