/*
 * Robolectric tests for the web-view screen and its JavaScript bridge, for signing in and out
 * through that bridge, for UserBeanContext's stored user, and for the member tab in MainActivity.
 * page() builds LoginX5WebViewActivity from title and url extras, and inner() takes the platform
 * WebView out of the X5 view so Robolectric's shadow can report the loaded URL, the clients and
 * the registered interface. users() counts the UserBean rows in the app database, which is how the
 * tests check that at most one signed-in user is stored. The bridge methods are called directly
 * from Java instead of from page script.
 */
package com.app.cx.mihoutao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.MainActivity;
import com.app.cx.mihoutao.activities.MyClassActivity;
import com.app.cx.mihoutao.activities.MyGongQiuActivity;
import com.app.cx.mihoutao.activities.MyQaActivity;
import com.app.cx.mihoutao.activities.SendQAActivity;
import com.app.cx.mihoutao.activities.SettingActivity;
import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.bean.UserBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.fragment.MyFragment;
import com.app.cx.mihoutao.jsintface.AndroidtoJs;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.app.cx.mihoutao.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page with the bridge, sign in and out, the member centre, and UserBeanContext. */
@RunWith(AppTestRunner.class)
public class MemberJobsTest {
    /**
     * Base URL of the test server, taken from a system property and used to build page URLs.
     */
    private static final String SERVER = System.getProperty("mihoutao.server");

    private static LoginX5WebViewActivity page(String title, String url) {
        Intent in = new Intent(MyApplication.getInstance(), LoginX5WebViewActivity.class);
        return Robolectric.buildActivity(LoginX5WebViewActivity.class, in.putExtra("title", title).putExtra("url", url))
                .setup().get();
    }

    private static WebView inner(Activity a) {
        // Assumes the X5 view's first child is the platform WebView; the cast fails otherwise.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webview)).getChildAt(0);
    }

    private static int users() throws Exception {
        return MyApplication.getInstance().getDb().findAll(UserBean.class).size();
    }

    /** Title from the extra, the url loaded, progress and its bar, the drawer with the menu rows. */
    @Test
    public void webPageShowsTitleProgressAndDrawer() throws Exception {
        Ui.signOut();
        String url = SERVER + "mobile/NewsDetails?id=1";
        LoginX5WebViewActivity a = page("资讯详情", url);
        WebView web = inner(a);
        assertEquals("资讯详情", ((TextView) a.findViewById(R.id.tv_text_title)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("app") instanceof AndroidtoJs);

        ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressbar);
        // The client callbacks are called by hand: starting a page shows the bar, progress 60 sets
        // it, and finishing hides it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, bar.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, bar.getVisibility());

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        View menu = a.findViewById(R.id.fl_draw);
        assertFalse(drawer.isDrawerOpen(menu));
        click(a.findViewById(R.id.ll_right_button));
        // the drawer slides as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // The drawer only moves while frames are drawn, so each pass idles 16 ms and draws the
        // decor view into a 320x480 bitmap, for up to 60 passes.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(menu); i++) {
            Ui.idle(16);
            a.getWindow().getDecorView().draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(menu));
        ListView rows = (ListView) a.findViewById(R.id.lv_listview);
        // One menu row per MENU_TITLE entry; row 6 is built straight from the adapter and read.
        assertEquals(MConstansValues.MENU_TITLE.length, rows.getAdapter().getCount());
        assertEquals("农资商城", Ui.texts(rows.getAdapter().getView(6, null, rows)));
    }

    /** The bridge the page's web view holds signs in (one row), opens the question form, signs out. */
    @Test
    public void bridgeSignsInAndOut() throws Exception {
        Ui.signOut();
        LoginX5WebViewActivity a = page("会员登录", MConstansValues.MEMBER_INDEX);
        AndroidtoJs app = (AndroidtoJs) shadowOf(inner(a)).getJavascriptInterface("app");

        // While signed out, asking for the question form opens the sign-in page at MEMBER_INDEX
        // instead.
        app.openInputQA("2", "李秀兰");
        Intent login = Ui.started(a);
        assertEquals(LoginX5WebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MConstansValues.MEMBER_INDEX, login.getStringExtra("url"));

        app.saveInfo("{\"uid\":1002,\"user_name\":\"13800000002\",\"nick_name\":\"别人\"}");
        // The second save wins even with uid given as the string "1001", and the table still has
        // one row, so saving replaces the old row instead of adding one.
        app.saveInfo("{\"uid\":\"1001\",\"user_name\":\"13800000001\",\"nick_name\":\"李建国\"}");
        Ui.idle(0);
        assertEquals(1001, UserBeanContext.get().getUid());
        assertEquals("李建国", UserBeanContext.get().getNick_name());
        assertEquals(1, users());

        // Once signed in, the same call opens SendQAActivity and passes eid and name through
        // unchanged.
        app.openInputQA("2", "李秀兰");
        Intent ask = Ui.started(a);
        assertEquals(SendQAActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("2", ask.getStringExtra("eid"));
        assertEquals("李秀兰", ask.getStringExtra("name"));

        // Signing out empties both the cached user and the table; payState then finishes the page.
        app.clearUserInfo();
        assertNull(UserBeanContext.get());
        assertEquals(0, users());

        app.payState();
        assertTrue(a.isFinishing());
    }

    /** UserBeanContext: save keeps one row, a row left by the last run is read when nothing is cached, clear empties. */
    @Test
    public void userContextKeepsOneStoredUser() throws Exception {
        Ui.signOut();
        Gson gson = new Gson();
        UserBeanContext.save(gson.fromJson("{\"uid\":1003,\"nick_name\":\"甲\"}", UserBean.class));
        UserBeanContext.save(gson.fromJson("{\"uid\":1004,\"nick_name\":\"乙\"}", UserBean.class));
        assertEquals(1, users());
        assertEquals(1004, UserBeanContext.get().getUid());

        // a restart: the cache is empty and the table holds the row the last run stored
        UserBeanContext.clear();
        assertEquals(0, users());
        assertNull(UserBeanContext.get());
        // Writes the row straight to the database, bypassing UserBeanContext, so get() can only
        // find it by reading the table.
        MyApplication.getInstance().getDb().save(gson.fromJson("{\"uid\":1005,\"nick_name\":\"丙\"}", UserBean.class));
        assertEquals("丙", UserBeanContext.get().getNick_name());
        // Clears again so a later test does not start out signed in as 1005.
        UserBeanContext.clear();
    }

    private static View memberTab(ActivityController<MainActivity> c) {
        // Switches to the member tab and idles so the fragment is attached before the search
        // below.
        c.get().findViewById(R.id.my_layout).performClick();
        Ui.idle(0);
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no member tab");
    }

    private static Intent tap(Activity a, View tab, int id) throws Exception {
        // Ui.started is drained until it returns null, so the intent returned afterwards can only
        // come from this tap.
        while (Ui.started(a) != null) {
            // drop what the start-up opened
        }
        // Clears earlier toasts so a guard's toast can be matched to this tap.
        ShadowToast.reset();
        click(tab.findViewById(id));
        return Ui.started(a);
    }

    /** The member tab shows the nickname and opens each of its screens for a signed-in user. */
    @Test
    public void memberCentreOpensItsScreens() throws Exception {
        Ui.signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        View tab = memberTab(c);
        assertEquals("李建国", ((TextView) tab.findViewById(R.id.tv_account)).getText().toString());
        assertEquals(MyClassActivity.class.getName(), tap(a, tab, R.id.rl_my_class).getComponent().getClassName());
        assertEquals(MyQaActivity.class.getName(), tap(a, tab, R.id.rl_wdtw).getComponent().getClassName());
        // The supplies and purchases rows open the same screen with "type" 0 and 1, matching the
        // tabs FormJobsTest opens.
        Intent gy = tap(a, tab, R.id.rl_gy), qg = tap(a, tab, R.id.rl_qg);
        assertEquals(MyGongQiuActivity.class.getName(), gy.getComponent().getClassName());
        assertEquals(0, gy.getIntExtra("type", -1));
        assertEquals(MyGongQiuActivity.class.getName(), qg.getComponent().getClassName());
        assertEquals(1, qg.getIntExtra("type", -1));
        assertEquals(SettingActivity.class.getName(), tap(a, tab, R.id.rl_setting).getComponent().getClassName());
    }

    /** The member centre's guards: signed out, 未登录 and every entry but settings leads to the sign-in page with 请先登录. */
    @Test
    public void memberCentreGuardsSignedOut() throws Exception {
        Ui.signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        View tab = memberTab(c);
        // The tab was built while signed in; signing out and then pausing and resuming is what
        // makes it show 未登录.
        Ui.signOut();
        c.pause().resume();
        assertEquals("未登录", ((TextView) tab.findViewById(R.id.tv_account)).getText().toString());
        for (int id : new int[]{R.id.rl_head, R.id.rl_my_class, R.id.rl_wdtw, R.id.rl_gy, R.id.rl_qg}) {
            Intent in = tap(a, tab, id);
            assertEquals(LoginX5WebViewActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(MConstansValues.MEMBER_INDEX, in.getStringExtra("url"));
            assertEquals("请先登录", Ui.toast());
        }
        // Settings stays reachable while signed out.
        assertEquals(SettingActivity.class.getName(), tap(a, tab, R.id.rl_setting).getComponent().getClassName());
    }
}
