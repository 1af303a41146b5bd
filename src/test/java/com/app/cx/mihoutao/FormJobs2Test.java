/*
 * Drives the app's screens under Robolectric against a live backend and checks what each screen
 * shows, which intents it starts and what it stores. The picker tests walk SetCityActivity levels
 * using level, which builds a screen and waits for its list rows, and tap, which clicks a row and
 * returns the intent that screen started. Both read rows through rows, which flattens every
 * adapter row into pipe-separated text. The picker keeps its result in static MainActivity fields
 * (CURRENT, CODE, PATH, AREANAME, ADDRESS), so each picker test sets them before starting. The
 * question, settings and Zhyq tests check stored backend rows, started intents and the URLs the
 * web views loaded.
 */
package com.app.cx.mihoutao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.app.cx.mihoutao.activities.*;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;

import static com.app.cx.mihoutao.FormJobsTest.*;
import static com.app.cx.mihoutao.Ui.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The area picker, asking an expert, settings and the smart park screen. */
@RunWith(AppTestRunner.class)
public class FormJobs2Test {

    /**
     * Renders each row afresh through getView with a null convertView and ends every row's text
     * with '|', so an empty adapter gives "" and two rows give "a|b|".
     */
    static String rows(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            b.append(Ui.texts(lv.getAdapter().getView(i, null, lv))).append('|');
        }
        return b.toString();
    }

    /** A picker level as the previous one starts it, once its rows have come. */
    static SetCityActivity level(Intent in) {
        final SetCityActivity a = Robolectric.buildActivity(SetCityActivity.class, in).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.country_lvcountry);
        // setup() returns before the rows have come, so this polls until the adapter exists and
        // holds at least one row; callers can then read rows at once.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return a;
    }

    /** Taps the row that reads name; returns the next level's intent (null when the picker closed). */
    static Intent tap(SetCityActivity a, String name) {
        ListView lv = (ListView) a.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // endsWith matches both plain rows and rows that start with a section letter, as "S
            // 陕西省" on the top level.
            if (Ui.texts(lv.getAdapter().getView(i, null, lv)).endsWith(name)) {
                lv.performItemClick(lv.getChildAt(i), i, i);
                // Every successful tap finishes the current level, whether it opens a deeper level
                // or closes the picker.
                assertTrue(a.isFinishing());
                return Ui.started(a);
            }
        }
        // A name with no matching row fails with the full row list, for diagnosis.
        throw new AssertionError(name + " not in " + rows(lv));
    }

    @Test
    public void setCity_levelsSideBarAndTwelveDigitCode() {
        // The picker reads and writes static MainActivity fields, so CURRENT is set before any
        // level starts; the final check expects it to still be 1.
        MainActivity.CURRENT = 1;
        View early = Robolectric.buildActivity(SetCityActivity.class, intent(SetCityActivity.class)).create().get().findViewById(R.id.sidrbar);
        // create() alone leaves the side bar with no areas; giving it a 20 by 270 size puts the
        // touch at (5,5) inside it, and the test only needs that touch not to throw.
        early.layout(0, 0, 20, 270);
        early.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)); // a touch before the areas come
        SetCityActivity top = level(intent(SetCityActivity.class));
        assertEquals("S 陕西省|四川省|", rows((ListView) top.findViewById(R.id.country_lvcountry)));
        SetCityActivity city = level(tap(top, "陕西省"));
        ListView lv = (ListView) city.findViewById(R.id.country_lvcountry);
        assertEquals("B 宝鸡市|X 西安市|", rows(lv));
        SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
        // y is 23.5/27 of the bar's height, the point the test takes for X; the selection check
        // that follows expects the list to jump to row 1, 西安市.
        float y = bar.getHeight() * 23.5f / 27; // X
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        Ui.idle(100);
        assertEquals(1, lv.getSelectedItemPosition());
        SetCityActivity county = level(tap(city, "西安市"));
        // A county is the last level, so tapping it closes the picker and tap returns null.
        assertNull(tap(county, "周至县"));
        // The county code is twelve digits, and PATH chains the province, city and county codes,
        // each followed by ';'.
        assertEquals("610124000000 ;610000;610100;610124000000; 周至县 1 陕西省西安市周至县", MainActivity.CODE + " "
                + MainActivity.PATH + " " + MainActivity.AREANAME + " " + MainActivity.CURRENT + " " + MainActivity.ADDRESS);
    }

    /** The path and code across levels: 完成 takes the current level, back keeps the last pick, a new picker starts afresh. */
    @Test
    public void setCity_pathAndCodeAcrossLevels() throws Exception {
        MainActivity.CURRENT = 1;
        // Seeds a finished county pick so the test can see whether a later, unfinished walk
        // overwrites it.
        MainActivity.CODE = "610124000000"; // a pick made before
        MainActivity.PATH = ";610000;610100;610124000000;";
        SetCityActivity city = level(tap(level(intent(SetCityActivity.class)), "陕西省"));
        // Leaving through the left button at the city level keeps the earlier PATH, not the
        // half-made one.
        click(city.findViewById(R.id.ll_left_button));
        assertEquals(";610000;610100;610124000000;", MainActivity.PATH);

        // Walks top level, then 四川省, then 广元市, ending on the level under 广元市.
        SetCityActivity county = level(tap(level(tap(level(intent(SetCityActivity.class)), "四川省")), "广元市"));
        // 完成 takes the level being shown: CODE becomes the six-digit city code 510800 and PATH
        // stops at the city.
        click(county, R.id.tv_text_right);
        assertTrue(county.isFinishing());
        assertEquals("510800 ;510000;510800; 广元市 四川省广元市",
                MainActivity.CODE + " " + MainActivity.PATH + " " + MainActivity.AREANAME + " " + MainActivity.ADDRESS);
    }

    /** Asking an expert: picked from the server's list; the question shows under my questions and in the chat. */
    @Test
    public void sendQuestion_showsInMyQuestionsAndChat() throws Exception {
        Ui.signIn();
        // nanoTime makes the title unique, so the lookup by title finds this run's question.
        String t = "问" + System.nanoTime();
        SendQAActivity a = Robolectric.buildActivity(SendQAActivity.class).setup().get();
        click(a, R.id.et_yxsj);
        pick("李秀兰");
        assertEquals("李秀兰", text(a, R.id.et_yxsj));
        set(a, R.id.et_biaoti, t);
        set(a, R.id.et_lxr, "李建国");
        set(a, R.id.et_content, "叶子发黄怎么办");
        click(a, R.id.btn_ok);
        waitUntil(a::isFinishing);
        assertEquals("内容已提交", Ui.toast());
        Map<String, Object> q = Backend.data().find("questions", "title", t).get(0);
        // The stored row carries the chosen expert as eid 2 and the signed-in user as createUser
        // 1001.
        assertEquals("叶子发黄怎么办 李建国 13800000001 2 1001", fields(q, "content", "name", "tel", "eid", "createUser"));

        MyQaActivity my = Robolectric.buildActivity(MyQaActivity.class).setup().get();
        final ListView lv = (ListView) my.findViewById(R.id.lv_listview);
        waitUntil(() -> rows(lv).contains(t + "\n叶子发黄怎么办"));
        // Finds the row index by counting '|'-separated pieces before the title. For "X|李秀兰 t…"
        // the prefix "X|李秀兰 " splits into 2 pieces, so i is 1. The row must start with text before
        // the title (checked next); otherwise split drops the trailing empty piece and i is off by
        // one.
        int i = rows(lv).substring(0, rows(lv).indexOf(t)).split("\\|").length - 1;
        assertTrue(rows(lv).split("\\|")[i].startsWith("李秀兰 "));
        lv.performItemClick(lv.getChildAt(i), i, i);
        Intent chat = Ui.started(my);
        // The chat is opened for the expert who was asked, matching the stored eid.
        assertEquals("2", chat.getStringExtra("eid"));
        ImActivity im = Robolectric.buildActivity(ImActivity.class, chat).setup().get();
        final ListView msgs = (ListView) im.findViewById(R.id.lv_listview);
        waitUntil(() -> rows(msgs).contains(t + "\n叶子发黄怎么办"));
    }

    /** SendQAActivity's checks in their order, then a question with a picture. */
    @Test
    public void sendQuestion_checksInOrder_withPicture() throws Exception {
        Ui.signIn();
        Ui.allowPictures();
        String t = "图" + System.nanoTime();
        SendQAActivity a = Robolectric.buildActivity(SendQAActivity.class).setup().get();
        TextView phone = (TextView) a.findViewById(R.id.et_shoujihao);
        // Each field is filled only after its message appears, which proves the order: title,
        // name, phone, content, expert, then phone format.
        submitExpect(a, "主题不能为空");
        set(a, R.id.et_biaoti, t);
        submitExpect(a, "姓名不能为空");
        set(a, R.id.et_lxr, "李建国");
        // A phone of a single space counts as empty.
        phone.setText(" ");
        submitExpect(a, "手机号不能为空");
        // Seven digits pass the empty check; the format check only fails after the expert has been
        // picked.
        phone.setText("1380000");
        submitExpect(a, "问题不能为空");
        set(a, R.id.et_content, "果实裂口");
        submitExpect(a, "请先选择专家");
        click(a, R.id.et_yxsj);
        pick("王建平");
        submitExpect(a, "手机格式不正确");
        phone.setText("13900000009");

        GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only around the click and restored at once, so other tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // a phone before Android 6
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(201, picker.requestCode);
        assertEquals(1, picker.intent.getIntExtra("max", 0));
        // The picture comes back as one path under select_result with RESULT_OK, as the picker
        // would return it.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", pictures(t, 1)));
        Ui.idle(100);
        assertEquals(1, grid.getAdapter().getCount());
        click(a, R.id.btn_ok);
        waitUntil(a::isFinishing);
        Map<String, Object> q = Backend.data().find("questions", "title", t).get(0);
        assertEquals("1", "" + q.get("eid"));
        // The failure message shows the stored path; the upload must be saved as digits.jpg under
        // upload.
        assertTrue((String) q.get("image"), ((String) q.get("image")).matches(".*/upload/\\d+\\.jpg"));
    }

    @Test
    public void settings_cacheAgreementsAndSignOut() throws Exception {
        Ui.signOut();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btn_exit).getVisibility());

        Ui.signIn();
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "testsD/junk.bin");
        junk.getParentFile().mkdirs();
        // A 4096-byte file in the cache makes the size read in KB with two decimals (or MB) rather
        // than zero.
        Files.write(junk.toPath(), new byte[4096]);
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) a.findViewById(R.id.et_lxr);
        assertTrue(size.getText().toString(), size.getText().toString().matches("\\d+\\.\\d\\dKB|.*MB"));
        click(a, R.id.btn_clear);
        confirm();
        // After the dialog is confirmed, the size reads 0.0Byte and the file is deleted.
        assertEquals("0.0Byte", size.getText().toString());
        assertFalse(junk.exists());

        a.findViewById(R.id.tv_xy).performClick();
        Intent web = Ui.started(a);
        // The server address comes from the mihoutao.server system property; the agreement page is
        // that address plus mobile/Agreement.
        assertEquals(LoginX5WebViewActivity.class.getName() + " " + System.getProperty("mihoutao.server") + "mobile/Agreement",
                web.getComponent().getClassName() + " " + web.getStringExtra("url"));
        a.findViewById(R.id.tv_xy1).performClick();
        assertEquals(System.getProperty("mihoutao.server") + "mobile/Privacy", Ui.started(a).getStringExtra("url"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_exit).getVisibility());
        click(a, R.id.btn_exit);
        confirm();
        assertNull(UserBeanContext.get());
        Intent main = Ui.started(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Both flags start MainActivity in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags()); // the old screens go
        assertTrue(a.isFinishing());
    }

    static String url(FragmentPagerAdapter pages, int i) {
        // Fetches the fragment at i from the adapter and reads the last URL loaded by the platform
        // WebView that is the first child of its webview container.
        ViewGroup x5 = (ViewGroup) pages.getItem(i).getView().findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) x5.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void zhyq_webTabsAndDrawerMenu() {
        ActivityController<ZhyqActivity> c = Robolectric.buildActivity(ZhyqActivity.class).setup();
        ZhyqActivity a = c.get();
        assertEquals("智慧园区", text(a, R.id.tv_text_title));
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tl_tab);
        assertEquals("农业物联网 气象监测", Ui.texts(tabs));
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) vp.getAdapter();
        String server = System.getProperty("mihoutao.server");
        assertEquals(server + "mobile/Iot", url(pages, 0));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        Ui.idle(500);
        assertEquals(1, vp.getCurrentItem());
        assertEquals(server + "mobile/Weather", url(pages, 1));

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.ll_right_button).performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Allows up to 60 rounds of 16 ms idling plus a frame draw before requiring the drawer to
        // be open.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(a.findViewById(R.id.fl_draw)); i++) {
            Ui.idle(16);
            a.getWindow().getDecorView().draw(frame); // the drawer slides as frames are drawn
        }
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.fl_draw)));
        ListView menu = (ListView) a.findViewById(R.id.lv_listview);
        // The menu has seven entries; entry 1 opens ZjbrActivity with tid 10001.
        assertEquals(7, menu.getAdapter().getCount());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent next = Ui.started(a);
        assertEquals(ZjbrActivity.class.getName() + " 10001", next.getComponent().getClassName() + " " + next.getStringExtra("tid"));

        c.recreate(); // as after a rotation: the kept weather tab loads its page again
        ViewGroup x5 = (ViewGroup) ContentScreensTest.restored(c.get(), 1).findViewById(R.id.webview);
        android.webkit.WebView web = (android.webkit.WebView) x5.getChildAt(0);
        assertEquals(server + "mobile/Weather", shadowOf(web).getLastLoadedUrl());
        // With activity checking on, starting an intent that nothing handles throws, so returning
        // true shows the client handles the alipays link without starting anything.
        shadowOf(a.getApplication()).checkActivities(true); // no app here handles alipays://
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
    }
}
