package com.app.cx.mihoutao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.cx.mihoutao.activities.AddGongYingActivity;
import com.app.cx.mihoutao.activities.ChandizhigongActivity;
import com.app.cx.mihoutao.activities.ImActivity;
import com.app.cx.mihoutao.activities.KeChengDetailsActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.NewsActivity;
import com.app.cx.mihoutao.activities.ZJZXActivity;
import com.app.cx.mihoutao.activities.ZLAQActivity;
import com.app.cx.mihoutao.activities.ZjbrActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.base.MConstansValues;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend;

import static com.app.cx.mihoutao.Ui.click;
import static com.app.cx.mihoutao.Ui.idle;
import static com.app.cx.mihoutao.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news, course, supply/purchase and quality screens against the stand-in server. */
@RunWith(AppTestRunner.class)
public class ContentScreensTest {
    static final String S = MConstans.SERVER_IP;

    /** 走进猕猴桃: the 10014 articles from the server; a tap opens that article's detail page. */
    @Test
    public void zjbrListsArticlesAndOpensDetail() {
        Ui.signOut();
        ZjbrActivity a = Robolectric.buildActivity(ZjbrActivity.class).setup().get();
        AbsListView lv = a.findViewById(R.id.list_view);
        List<String> want = titles("news", r -> r.get("tid").toString().equals("10014"));
        waitUntil(() -> lv.getAdapter().getCount() == want.size());
        assertEquals(want, shown(lv, R.id.tv_title));
        Intent i = tap(a, lv, 1);
        assertEquals(LoginX5WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(want.get(1), i.getStringExtra("title"));
        assertEquals(S + "mobile/NewsDetails?id=" + id("news", want.get(1)), i.getStringExtra("url"));
    }

    /** 产业数据: a tab per sub-type, then the two web tabs; list tabs load their own type's news and open details. */
    @Test
    public void newsTabsListTheirTypesAndOpenDetails() {
        Ui.signOut();
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("title", "产业数据").putExtra("tid", "10002")).setup();
        Activity a = c.get();
        XTabLayout tabs = a.findViewById(R.id.tl_tab);
        waitUntil(() -> tabStrip(tabs).getChildCount() == 4);
        assertEquals("产业动态 市场行情 产业分布 数据展示", Ui.texts(tabs));
        tapTab(tabs, 1);
        AbsListView market = list(a, 1, R.id.lv_listview);
        List<String> want = titles("news", r -> r.get("tid").toString().equals("10007"));
        waitUntil(() -> market.getAdapter().getCount() == want.size());
        assertEquals(want, shown(market, R.id.tv_name));
        Intent i = tap(a, market, 0);
        assertEquals("市场行情", i.getStringExtra("title"));
        assertEquals(S + "mobile/NewsDetails?id=" + id("news", want.get(0)), i.getStringExtra("url"));
        assertEquals(S + "mobile/IndustryDistribution", loaded(page(a, 2)));
        assertEquals(S + "mobile/IndustryData", loaded(page(a, 3)));
        shadowOf(a.getApplication()).checkActivities(true); // no app here handles weixin://
        WebView web = page(a, 2).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));

        c.recreate(); // as after a rotation: the kept tabs still show their own type and page
        AbsListView kept = restored(c.get(), 1).findViewById(R.id.lv_listview);
        waitUntil(() -> kept.getAdapter().getCount() > 0);
        assertEquals(want, shown(kept, R.id.tv_name));
        assertEquals(S + "mobile/IndustryDistribution", loaded(restored(c.get(), 2)));
    }

    /** A news tab pages by 10 (pull up at the end → page 2) and its search box keeps only matching titles. */
    @Test
    public void newsListPagesAndSearches() throws Exception {
        Ui.signOut();
        Activity a = Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("title", "产业数据").putExtra("tid", "10002")).setup().get();
        XTabLayout tabs = a.findViewById(R.id.tl_tab);
        waitUntil(() -> tabStrip(tabs).getChildCount() == 4);
        AbsListView lv = list(a, 0, R.id.lv_listview);
        List<String> want = titles("news", r -> r.get("tid").toString().equals("10006"));
        waitUntil(() -> lv.getAdapter().getCount() == 10);
        assertEquals(want.subList(0, 10), shown(lv, R.id.tv_name));
        Backend.data().failNext("/api/information/getpagging"); // the next load-more fails; the one after it loads page 2
        pullUpTo(lv, want.size());
        assertEquals(want, shown(lv, R.id.tv_name));
        search(page(a, 0), "冷链");
        touch(lv); // a tap on a row before the search reloads (1 s on)
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("[冷链物流助力猕猴桃销往全国]", shown(lv, R.id.tv_name).toString());
    }

    /** 产地直供: approved supplies (paged) and purchases open their detail pages; "+" opens the form for the tab. */
    @Test
    public void supplyAndPurchaseListsOpenDetailsAndPublish() throws Exception {
        Ui.signOut();
        List<Object> added = new ArrayList<>();
        for (int n = 1; n <= 9; n++) { // enough approved supplies and purchases for a second page; deleted again below
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("type", 1L);
            r.put("title", "分页供应" + n);
            r.put("auditStatus", 1L);
            r.put("image", "");
            r.put("areaName", "陕西省");
            r.put("validityTime", "2030-12-31T23:59:59");
            r.put("createUser", 1999L);
            r.put("createTime", "2001-01-0" + n + "T08:00:00");
            added.add(Backend.data().add("leads", r).get("id"));
            r.put("type", 2L);
            r.put("title", "分页求购" + n);
            added.add(Backend.data().add("leads", r).get("id"));
        }
        try {
            Activity a = Robolectric.buildActivity(ChandizhigongActivity.class).setup().get();
            AbsListView supply = list(a, 0, R.id.lv_listview);
            List<String> want = titles("leads", r -> r.get("type").toString().equals("1") && r.get("auditStatus").toString().equals("1"));
            waitUntil(() -> supply.getAdapter().getCount() == 10);
            assertEquals(want.subList(0, 10), shown(supply, R.id.tv_name));
            Backend.data().failNext("/api/apitradeleads/postbynotoken");
            pullUpTo(supply, want.size());
            assertEquals(want, shown(supply, R.id.tv_name));
            Intent i = tap(a, supply, 0);
            assertEquals("供应信息", i.getStringExtra("title"));
            assertEquals(S + "mobile/Supply?id=" + id("leads", want.get(0)), i.getStringExtra("url"));

            View plus = a.findViewById(R.id.iv_right_buttonImg);
            click(plus);
            assertEquals(MConstansValues.MEMBER_INDEX, Ui.started(a).getStringExtra("url"));
            Ui.signIn();
            click(plus);
            i = Ui.started(a);
            assertEquals(AddGongYingActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(1, i.getIntExtra("type", 0));

            tapTab((XTabLayout) a.findViewById(R.id.tl_tab), 1);
            AbsListView buying = list(a, 1, R.id.lv_listview);
            List<String> wantB = titles("leads", r -> r.get("type").toString().equals("2") && r.get("auditStatus").toString().equals("1"));
            Backend.data().failNext("/api/apitradeleads/postbynotoken");
            pullUpTo(buying, wantB.size());
            assertEquals(wantB, shown(buying, R.id.tv_name));
            i = tap(a, buying, 0);
            assertEquals("求购信息", i.getStringExtra("title"));
            assertEquals(S + "mobile/Buying?id=" + id("leads", wantB.get(0)), i.getStringExtra("url"));
            click(plus);
            i = Ui.started(a);
            assertEquals("发布求购", i.getStringExtra("title"));
            assertEquals(2, i.getIntExtra("type", 0));
        } finally {
            StringBuilder c = new StringBuilder();
            for (Object id : added) {
                c.append(c.length() > 0 ? "," : "").append("{\"type\":\"id\",\"value\":").append(id).append('}');
            }
            post("api/ApiTradeLeads/PostByNoToken", "{\"action\":\"delete\",\"conditions\":[" + c + "]}");
        }
    }

    /** 质量安全: sub-type news tabs list their news, the 质量追溯 grid opens trace pages, the last tab is the code query. */
    @Test
    public void qualityTabsNewsTraceGridAndCodeQuery() {
        Ui.signOut();
        ActivityController<ZLAQActivity> c = Robolectric.buildActivity(ZLAQActivity.class,
                new Intent().putExtra("title", "质量安全").putExtra("tid", "10005")).setup();
        Activity a = c.get();
        XTabLayout tabs = a.findViewById(R.id.tl_tab);
        waitUntil(() -> tabStrip(tabs).getChildCount() == 4);
        assertEquals("标准规范 检测公告 质量追溯 物品编码库查询", Ui.texts(tabs));
        AbsListView std = list(a, 0, R.id.lv_listview);
        List<String> want = titles("news", r -> r.get("tid").toString().equals("10010"));
        waitUntil(() -> std.getAdapter().getCount() == want.size());
        assertEquals(want, shown(std, R.id.tv_name));
        tapTab(tabs, 2);
        AbsListView grid = list(a, 2, R.id.gv_gridview);
        List<String> products = titles("products", r -> r.get("tid").toString().equals("10005"));
        waitUntil(() -> grid.getAdapter().getCount() == products.size());
        assertEquals(products, shown(grid, R.id.tv_name));
        Intent i = tap(a, grid, 1);
        assertEquals("质量追溯", i.getStringExtra("title"));
        assertEquals(S + "mobile/tracepage?id=" + id("products", products.get(1)), i.getStringExtra("url"));
        tapTab(tabs, 3);
        assertEquals(S + "mobile/codequery", loaded(page(a, 3)));

        c.recreate(); // as after a rotation: the kept trace tab still titles the pages it opens
        AbsListView kept = restored(c.get(), 2).findViewById(R.id.gv_gridview);
        waitUntil(() -> kept.getAdapter().getCount() == products.size());
        assertEquals("质量追溯", tap(c.get(), kept, 1).getStringExtra("title"));
    }

    /** 科技在线: opens on tab `type`; experts → chat, free course → details, priced unpaid → pay popup → payment page, news tabs. */
    @Test
    public void techOnlineCoursesExpertsAndNewsTabs() {
        Ui.signIn();
        Activity a = zjzx(1);
        XTabLayout tabs = a.findViewById(R.id.tl_tab);
        assertEquals("视频课件 专家互动 栽培技术 病虫防治", Ui.texts(tabs));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
        AbsListView experts = list(a, 1, R.id.lv_listview);
        waitUntil(() -> experts.getAdapter().getCount() == Backend.data().rows("experts").size());
        assertEquals("李秀兰", shown(experts, R.id.tv_name).get(1));
        assertFalse(Ui.refreshing(experts));
        Intent i = tap(a, experts, 1);
        assertEquals(ImActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("eid"));
        assertEquals("李秀兰", i.getStringExtra("title"));

        tapTab(tabs, 0);
        AbsListView grid = list(a, 0, R.id.gridview);
        List<String> want = titles("courses", r -> true);
        waitUntil(() -> grid.getAdapter().getCount() == Math.min(10, want.size()));
        List<String> rows = shown(grid, R.id.tv_title);
        assertEquals(want.subList(0, rows.size()), rows);
        assertFalse(Ui.refreshing(grid));
        int free = rows.indexOf("猕猴桃冬季修剪技术"), priced = rows.indexOf("猕猴桃高效栽培全程讲解");
        assertEquals("免费", shown(grid, R.id.tv_price).get(free));
        i = tap(a, grid, free);
        assertEquals(KeChengDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("id", 0));
        assertEquals(null, tap(a, grid, priced)); // course 3: no test sets it paid
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        assertEquals("￥29.9", ((TextView) pw.getContentView().findViewById(R.id.tv_price)).getText().toString());
        pw.getContentView().findViewById(R.id.btn_zf).performClick();
        i = Ui.started(a);
        assertEquals(LoginX5WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(S + "/mobile/payment?userid=1001&tcid=3", i.getStringExtra("url"));
        assertTrue(!pw.isShowing());

        tapTab(tabs, 2);
        AbsListView news = list(a, 2, R.id.lv_listview);
        List<String> wantN = titles("news", r -> r.get("tid").toString().equals("10008"));
        waitUntil(() -> news.getAdapter().getCount() == wantN.size());
        assertEquals(wantN, shown(news, R.id.tv_name));
    }

    /** Signed out a priced course and an expert lead to the member page; searches; course paging; a paid course opens. */
    @Test
    public void techOnlineSignedOutSearchPagingAndPaid() throws Exception {
        Ui.signOut();
        for (int n = 10; n <= 20; n++) { // old dates: below the seed's courses in the full list
            course("分页课程" + n, "0", "", "2001-01-" + n + "T08:00:00");
        }
        Activity a = zjzx(0);
        View videos = page(a, 0);
        AbsListView grid = videos.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        Intent i = tap(a, grid, shown(grid, R.id.tv_title).indexOf("猕猴桃高效栽培全程讲解"));
        assertEquals(MConstansValues.MEMBER_INDEX, i.getStringExtra("url"));
        assertEquals("请先登录", Ui.toast());
        search(videos, "分页课程");
        waitUntil(() -> grid.getAdapter().getCount() == 10 && shown(grid, R.id.tv_title).get(0).equals("分页课程20"));
        pullUp(grid);
        waitUntil(() -> grid.getAdapter().getCount() == 11);
        assertEquals("分页课程10", shown(grid, R.id.tv_title).get(10));

        tapTab((XTabLayout) a.findViewById(R.id.tl_tab), 1);
        View ex = page(a, 1);
        AbsListView experts = ex.findViewById(R.id.lv_listview);
        ((EditText) ex.findViewById(R.id.et_keyword)).setText("张");
        click(ex.findViewById(R.id.rl_search));
        waitUntil(() -> experts.getAdapter().getCount() == 1);
        assertEquals("[张海涛]", shown(experts, R.id.tv_name).toString());
        assertEquals(MConstansValues.MEMBER_INDEX, tap(a, experts, 0).getStringExtra("url"));

        // Paid status is shared JVM-wide: only user 1001 and course 4 are ever set paid, and this is the last step.
        Backend.data().setPaid(1001, 4);
        Ui.signIn();
        search(videos, "贮藏");
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        i = tap(a, grid, 0);
        assertEquals(KeChengDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("id", 0));
    }

    /** Course page: title, play count, the remark's HTML as text, the player with the video URL and the cover; back closes. */
    @Test
    public void courseDetailsShowsCourseAndPlayer() {
        Ui.signOut();
        long id = course("详情课程", "0", "<p>采收<b>要点</b></p>", "2001-02-01T08:00:00");
        Activity a = Robolectric.buildActivity(KeChengDetailsActivity.class, new Intent().putExtra("id", (int) id)).setup().get();
        TextView title = a.findViewById(R.id.tv_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("详情课程", title.getText().toString());
        assertEquals("8次播放", ((TextView) a.findViewById(R.id.tv_view)).getText().toString());
        assertEquals("采收要点", ((TextView) a.findViewById(R.id.tv_details)).getText().toString().trim());
        ViewGroup player = a.findViewById(R.id.detail_player);
        ImageView cover = (ImageView) ((ViewGroup) player.getChildAt(1)).getChildAt(0);
        waitUntil(() -> cover.getDrawable() instanceof GlideBitmapDrawable);
        player.performClick();
        assertEquals(S + "video/t.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        a.findViewById(R.id.ll_left_button).performClick();
        assertTrue(a.isFinishing());
    }

    // --- helpers ---

    /** Titles of the server's rows that match, newest first (createTime, then id), as the server pages them. */
    static List<String> titles(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> rows = Backend.data().rows(table);
        rows.removeIf(p.negate());
        rows.sort((x, y) -> {
            int c = y.get("createTime").toString().compareTo(x.get("createTime").toString());
            return c != 0 ? c : Long.compare(((Number) y.get("id")).longValue(), ((Number) x.get("id")).longValue());
        });
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            out.add((String) r.get("title"));
        }
        return out;
    }

    static long id(String table, String title) {
        return ((Number) Backend.data().find(table, "title", title).get(0).get("id")).longValue();
    }

    /** The text of the view with that id in each row the list's adapter makes. */
    static List<String> shown(AbsListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps a row (the one on screen when laid out) and returns the activity it started. */
    static Intent tap(Activity a, AbsListView lv, int pos) {
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        lv.performItemClick(row != null ? row : lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle(0);
        return Ui.started(a);
    }

    static Activity zjzx(int type) {
        Activity a = Robolectric.buildActivity(ZJZXActivity.class, new Intent()
                .putExtra("title", "科技在线").putExtra("tid", "10004").putExtra("type", type)).setup().get();
        waitUntil(() -> tabStrip((XTabLayout) a.findViewById(R.id.tl_tab)).getChildCount() == 4);
        return a;
    }

    /** Adds a course (clickCount 7, cover and video under this test's names) and returns its id. */
    static long course(String title, String price, String remark, String createTime) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("title", title);
        r.put("price", price);
        r.put("remark", remark);
        r.put("coverImg", S + "images/t.png");
        r.put("video", S + "video/t.mp4");
        r.put("clickCount", 7L);
        r.put("createTime", createTime);
        return ((Number) Backend.data().add("courses", r).get("id")).longValue();
    }

    static void search(View page, String keyword) throws InterruptedException {
        ((EditText) page.findViewById(R.id.et_keyword)).setText(keyword);
        click(page.findViewById(R.id.btn_search));
    }


    static ViewGroup tabStrip(XTabLayout tabs) {
        return (ViewGroup) tabs.getChildAt(0);
    }

    static void tapTab(XTabLayout tabs, int i) {
        tabStrip(tabs).getChildAt(i).performClick();
        idle(100);
    }

    /** The view of the pager's page i (its fragment's view, once the pager made it). */
    static View page(Activity a, int i) {
        ViewPager vp = a.findViewById(R.id.vp_content);
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        waitUntil(() -> f.getView() != null);
        return f.getView();
    }

    /** The view of page i in a re-created activity: the fragment that the fragment manager kept for it. */
    static View restored(Activity a, int i) {
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + i);
        waitUntil(() -> f.getView() != null);
        return f.getView();
    }

    static AbsListView list(Activity a, int page, int id) {
        return page(a, page).findViewById(id);
    }

    static String loaded(View page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Scrolls the list to its end and drags up past the threshold on its refresh layout (load more). */
    static void pullUp(AbsListView lv) {
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idle(100);
        View r = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 300, 100, 100};
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) {
            MotionEvent e = MotionEvent.obtain(t, t + k * 10, acts[k], 100, ys[k], 0);
            r.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Pulls up until the list holds n rows (a pull while it loads does nothing). */
    static void pullUpTo(AbsListView lv, int n) {
        waitUntil(() -> {
            if (lv.getAdapter().getCount() == n) {
                return true;
            }
            pullUp(lv);
            return false;
        });
    }

    /** A finger's tap near the view's top left corner. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        for (int act : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, act, 10, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(0);
    }

    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(S + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
