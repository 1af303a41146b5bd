/*
 * Drives MainActivity and the drawer screens against the local backend, checking each screen's
 * contents and the Intent that each tap starts. Expected values come from the backend's data store
 * through Backend.data() rather than being fixed in the test, except where a specific notice,
 * title or extra is asserted. Ui.signIn and Ui.signOut set the login state before an activity is
 * built, because the arc menu and the centre button behave differently depending on it. idle
 * advances the main looper, and waitUntil polls until server answers have filled the views.
 */
package com.app.cx.mihoutao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cx.mihoutao.activities.AddGongYingActivity;
import com.app.cx.mihoutao.activities.ChandizhigongActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.activities.MainActivity;
import com.app.cx.mihoutao.activities.NewsActivity;
import com.app.cx.mihoutao.activities.SendQAActivity;
import com.app.cx.mihoutao.activities.ZJZXActivity;
import com.app.cx.mihoutao.activities.ZLAQActivity;
import com.app.cx.mihoutao.activities.ZjbrActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.fragment.HomeFragment;
import com.app.cx.mihoutao.fragment.MyFragment;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

import static com.app.cx.mihoutao.Ui.idle;
import static com.app.cx.mihoutao.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and home screen, bottom bar, arc menu, update check, home grid, drawer menu. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {

    /**
     * Builds MainActivity through resume and returns only after the server's news has filled the
     * list beyond its header row.
     */
    private static MainActivity home() {
        final MainActivity a = Robolectric.setupActivity(MainActivity.class);
        final ListView news = (ListView) a.findViewById(R.id.lv_listview);
        waitUntil(() -> news.getAdapter().getCount() > 1);
        return a;
    }

    /**
     * The detail page URL that a news item with the given id is expected to open.
     */
    private static String detail(Object id) {
        return MConstans.SERVER_IP + "mobile/NewsDetails?id=" + id;
    }

    /**
     * Takes the next started Intent and checks its target class and one extra. The values are
     * compared with equals, so the type matters: Integer 1 and String "10004" are not
     * interchangeable.
     */
    private static void assertStarted(Activity from, Class<?> cls, String key, Object value) {
        Intent i = Ui.started(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getExtras().get(key));
    }

    @Test
    public void startShowsServerHomeAndOpensDetails() {
        Ui.signOut();
        MainActivity a = home();
        // Startup must request camera and storage permissions, among any others.
        List<String> asked = Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        // banners: one page per isTop news of the server, each image opens its own news
        List<Map<String, Object>> tops = Backend.data().find("news", "isTop", true);
        ViewPager pager = ((RollPagerView) a.findViewById(R.id.image_carousel)).getViewPager();
        assertEquals(tops.size(), pager.getAdapter().getCount());
        Set<String> want = new HashSet<>(), opened = new HashSet<>();
        for (int i = 0; i < tops.size(); i++) {
            want.add(detail(tops.get(i).get("id")));
            // instantiateItem builds a page outside of layout, so its image click can be fired
            // directly.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            page.findViewById(R.id.imageViewTitle).performClick();
            Intent in = Ui.started(a);
            assertEquals(LoginX5WebViewActivity.class.getName(), in.getComponent().getClassName());
            opened.add(in.getStringExtra("url"));
        }
        // Compared as sets, so the banner order does not matter, only that each top item opens
        // exactly once.
        assertEquals(want, opened);

        // notices roll; a tap opens the one shown
        TextView notify = (TextView) a.findViewById(R.id.tv_notify);
        assertEquals("关于开展猕猴桃溃疡病统防统治的通知", notify.getText().toString());
        // Three seconds of looper time is one step of the notice roll.
        idle(3000);
        assertEquals("猕猴桃技术培训报名通知", notify.getText().toString());
        notify.performClick();
        // A tap opens the notice currently shown, which is news 20 in the backend data.
        assertStarted(a, LoginX5WebViewActivity.class, "url", detail(20));

        // grid of six and the news list; a row opens its news
        assertEquals(6, ((GridView) a.findViewById(R.id.gv_gridview)).getAdapter().getCount());
        ListView news = (ListView) a.findViewById(R.id.lv_listview);
        // Header rows are subtracted, leaving the ten news rows.
        assertEquals(10, news.getAdapter().getCount() - news.getHeaderViewsCount());
        View row = news.getAdapter().getView(1, null, news);
        String title = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        Map<String, Object> first = Backend.data().find("news", "title", title).get(0);
        // Position 1 is the first news row, because position 0 is the header.
        news.performItemClick(row, 1, 0);
        assertStarted(a, LoginX5WebViewActivity.class, "url", detail(first.get("id")));

        a.findViewById(R.id.tv_more).performClick();
        assertStarted(a, NewsActivity.class, "tid", "10002");
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed: it shows a toast and the activity keeps running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", Ui.toast());
        assertFalse(a.isFinishing());
        // the rule reads System.currentTimeMillis, which Robolectric leaves on the real clock in app classes
        Thread.sleep(2100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottomBarSwitchesTabsAndCentreAsksExpert() {
        Ui.signOut();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.my_layout).performClick();
        // idle(0) runs the pending fragment transaction, so the hidden state can be read.
        idle(0);
        Fragment home = fragment(a, HomeFragment.class), my = fragment(a, MyFragment.class);
        assertTrue(home.isHidden());
        assertFalse(my.isHidden());
        assertEquals("未登录", ((TextView) my.getView().findViewById(R.id.tv_account)).getText().toString());
        a.findViewById(R.id.home_layout).performClick();
        idle(0);
        assertFalse(home.isHidden());
        assertTrue(my.isHidden());

        // Signed in, the centre button opens SendQAActivity. Signed out, it opens the member page,
        // as tested separately.
        Ui.signIn();
        a.findViewById(R.id.center_button).performClick();
        assertEquals(SendQAActivity.class.getName(), Ui.started(a).getComponent().getClassName());

        c.recreate(); // as after a rotation: the restored tabs are used again, none added over them
        idle(0);
        int tabs = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            tabs += f instanceof HomeFragment || f instanceof MyFragment ? 1 : 0;
        }
        assertEquals(2, tabs);
        assertFalse(fragment(c.get(), HomeFragment.class).isHidden());
    }

    /**
     * Returns the first fragment of the given class in the activity's support fragment manager. It
     * fails the test if there is none.
     */
    private static Fragment fragment(MainActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void signedOutArcMenuAndCentreOpenMemberPage() {
        Ui.signOut();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewGroup arc = (ViewGroup) a.findViewById(R.id.arcmenu);
        // Child 0 opens the arc menu, and children 1 to 3 are its items. Signed out, each item
        // opens the member page and shows the not-logged-in toast. The reset keeps each round's
        // toast separate.
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            arc.getChildAt(0).performClick();
            arc.getChildAt(i).performClick();
            assertStarted(a, LoginX5WebViewActivity.class, "url", MConstansValues.MEMBER_INDEX);
            assertEquals(a.getString(R.string.unlogin), Ui.toast());
        }
        a.findViewById(R.id.center_button).performClick();
        assertStarted(a, LoginX5WebViewActivity.class, "url", MConstansValues.MEMBER_INDEX);
    }

    @Test
    public void signedInArcMenuPublishesOrOpensTechOnline() {
        Ui.signIn();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewGroup arc = (ViewGroup) a.findViewById(R.id.arcmenu);
        // The first two items open the publishing screen with an Integer type; the third opens the
        // tech-online screen with a String tid.
        Object[][] want = {{AddGongYingActivity.class, "type", 1}, {AddGongYingActivity.class, "type", 2},
                {ZJZXActivity.class, "tid", "10004"}};
        for (int i = 0; i < 3; i++) {
            arc.getChildAt(0).performClick();
            // The menu must make each item visible before it can be tapped.
            assertEquals(View.VISIBLE, arc.getChildAt(i + 1).getVisibility());
            arc.getChildAt(i + 1).performClick();
            assertStarted(a, (Class<?>) want[i][0], (String) want[i][1], want[i][2]);
        }
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() {
        Ui.signOut();
        home();
        // Gives the startup version check time to answer. No dialog appears, because the stored
        // versions are not newer than the app.
        idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The added versions are removed in finally, so later tests that start MainActivity do not
        // get an update dialog.
        try {
            assertEquals("v2 说明", update(2, false).getMessage().toString());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The negative button is visible for an optional update. A forced update hides it and
            // makes the dialog not cancelable.
            assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(update(3, true).isCancelable());
            assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            Backend.data().remove("versions", "versionName", "2.0");
            Backend.data().remove("versions", "versionName", "3.0");
        }
    }

    /**
     * Adds a version row to the backend and starts a new MainActivity, whose version check shows a
     * dialog. It then waits until the latest dialog differs from the one seen before, and returns
     * that dialog's shadow.
     */
    private static ShadowAlertDialog update(int code, boolean forced) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", (long) code);
        v.put("versionName", code + ".0");
        v.put("updateUrl", MConstans.SERVER_IP + "download/v" + code + ".apk");
        v.put("updateContent", "v" + code + " 说明");
        v.put("isForced", forced);
        Backend.data().add("versions", v);
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeGridOpensTheSixScreens() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.gv_gridview);
        Object[][] want = {{ZjbrActivity.class, "tid", "10001"}, {NewsActivity.class, "tid", "10002"},
                {ZJZXActivity.class, "tid", "10004"}, {ChandizhigongActivity.class, "title", "产地直销"},
                {ZLAQActivity.class, "tid", "10005"}, {LoginX5WebViewActivity.class, "url", MConstansValues.MALL_INDEX}};
        for (int i = 0; i < 6; i++) {
            // setupActivity has already laid out the grid, so all six cells exist as children.
            View cell = grid.getChildAt(i);
            assertEquals(MConstansValues.MAIN_TITLE[i], Ui.texts(cell));
            cell.performClick();
            assertStarted(a, (Class<?>) want[i][0], (String) want[i][1], want[i][2]);
        }
        assertFalse(a.isFinishing());
    }

    @Test
    public void drawerMenuMarksCurrentAndOpensDestination() {
        Intent in = new Intent().putExtra("title", "走进猕猴桃").putExtra("tid", "10001");
        // Each drawer screen is built from the title and tid extras that the home grid would pass.
        ZjbrActivity zjbr = Robolectric.buildActivity(ZjbrActivity.class, in).setup().get();
        assertMarked(zjbr, 1);
        in = new Intent().putExtra("title", "产业数据").putExtra("tid", "10002");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, in).setup().get();
        ListView menu = assertMarked(news, 2);
        news.findViewById(R.id.iv_left_drawer).performClick();
        // Opening the direct-sales screen from this drawer finishes both drawer screens built
        // above, not only the one whose drawer was used.
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        assertStarted(news, ChandizhigongActivity.class, "title", "产地直销");
        assertTrue(zjbr.isFinishing());
        assertTrue(news.isFinishing());
        // The last row opens a web page titled for the mall, and that page's own drawer marks row
        // 6.
        menu.performItemClick(menu.getChildAt(6), 6, 6);
        Intent mall = Ui.started(news);
        assertEquals("农资商城", mall.getStringExtra("title"));
        assertMarked(Robolectric.buildActivity(LoginX5WebViewActivity.class, mall).setup().get(), 6);
    }

    /**
     * Checks that the drawer lists seven rows with the titles in MENU_TITLE order. Only the
     * current row uses the checked icon, which is read back from the resource id the drawable was
     * created from. Returns the menu so the caller can tap its rows.
     */
    private static ListView assertMarked(Activity a, int current) {
        ListView menu = (ListView) a.findViewById(R.id.fl_draw).findViewById(R.id.lv_listview);
        // Lets the list lay out its rows, so getChildAt returns them.
        idle(0);
        assertEquals(7, menu.getChildCount());
        for (int i = 0; i < 7; i++) {
            View row = menu.getChildAt(i);
            assertEquals(MConstansValues.MENU_TITLE[i], Ui.texts(row));
            int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
            assertEquals(i == current ? MConstansValues.MENU_CHECK_ICON[i] : MConstansValues.MENU_ICON[i], icon);
        }
        return menu;
    }
}
