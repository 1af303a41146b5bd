/*
 * Robolectric tests for the screens that list a user's own supply and purchase leads and for the
 * form that publishes or edits a lead, all run against the in-process Backend store. Each test
 * signs in, seeds rows into the "leads" table with lead(), builds the activity from an Intent, and
 * uses waitUntil to wait for asynchronous loads before it checks list rows, toasts and the stored
 * rows. The static helpers find views by id or by their exact visible text, tap a row on the
 * newest dialog or the positive button on the newest alert, and idle the looper after each tap so
 * the click's follow-up work runs. Titles carry System.nanoTime(), so rows left by other tests
 * never match a search.
 */
package com.app.cx.mihoutao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.app.cx.mihoutao.activities.*;
import com.app.cx.mihoutao.bean.MyGongQiuBean;
import com.app.cx.mihoutao.fragment.MyGongYingFragment;
import com.app.cx.mihoutao.fragment.MyQiuGouFragment;
import com.app.cx.mihoutao.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import backend.Backend;

import static com.app.cx.mihoutao.Ui.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My supplies and purchases, and the publish / edit form. */
@RunWith(AppTestRunner.class)
public class FormJobsTest {

    /**
     * Locale.ROOT keeps the digits and field order fixed whatever the default locale is. The same
     * helper builds createTime here and the expected validity date in publishSupply.
     */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    /** A lead of the given user on the server (audit 0 under review, 2 rejected). */
    static Map<String, Object> lead(long type, String title, long audit, long user) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Holds alternating key and value entries, which the loop below pairs by stepping two at a
        // time. validityTime lies far ahead and overdue is false, so the lead does not count as
        // expired.
        Object[] kv = {"type", type, "title", title, "createUser", user, "auditStatus", audit, "image", "",
                "validityTime", "2030-12-31T23:59:59", "createTime", now("yyyy-MM-dd'T'HH:mm:ss"), "name", "李建国",
                "tel", "13800000001", "address", "周至县二曲街道", "areaCode", "610124000000",
                "areaPath", ";610000;610100;610124000000;", "areaName", "陕西省西安市周至县", "overdue", false};
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        // The tests read "id" from the returned map to find the same row again, so the store's row
        // must carry its assigned id.
        return Backend.data().add("leads", m);
    }

    /**
     * Joins the values with single spaces and no leading space. A missing key appends "null",
     * because StringBuilder.append(Object) writes "null" for a null value. For example,
     * fields(row, "title", "tel") gives "abc 13900000003".
     */
    static String fields(Map<String, Object> row, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? " " : "").append(row.get(k));
        return b.toString();
    }

    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Depth-first search in child-index order that returns the first TextView whose whole text
     * equals text, or null when none matches. A leaf that is not a ViewGroup fails the loop
     * condition at once.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View f = find(((ViewGroup) root).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row that reads text on the newest dialog, once it shows. */
    static void pick(String text) {
        // Waits for both the dialog and the row because a dialog can show before its rows are
        // added. sheetRow is looked up again afterwards instead of being kept from the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && sheetRow(text) != null);
        sheetRow(text).performClick();
        Ui.idle(0);
    }

    static View sheetRow(String text) {
        // Expects a dialog to exist already; pick() ensures that before calling it.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** 确定 on the newest alert dialog. */
    static void confirm() {
        // Throws if no alert dialog has been shown yet, so call it only after a tap that raises
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
    }

    /**
     * Looks only at the children that are attached, meaning rows laid out on screen, not all
     * adapter items. It therefore returns null for a row that has scrolled off, and the tests use
     * this both to see a row appear and to see it vanish.
     */
    static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (Ui.texts(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Returns the first attached fragment of the class, or fails the test with the class as the
     * message.
     */
    static Fragment page(FragmentActivity a, Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(c);
    }

    static void click(View v) {
        Ui.click(v);
    }

    static void click(Activity a, int id) throws InterruptedException {
        click(a.findViewById(id));
    }

    /**
     * Taps the submit button and requires the latest toast to equal the given text, so the form's
     * checks can be stepped through one at a time.
     */
    static void submitExpect(Activity a, String toast) throws InterruptedException {
        click(a, R.id.btn_ok);
        assertEquals(toast, Ui.toast());
    }

    /**
     * These bytes are written unchanged into each file that pictures() creates.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Small real pictures in the app's files dir. */
    static ArrayList<String> pictures(String prefix, int n) throws Exception {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Names the files prefix plus index plus ".png" in the app's files dir and returns the
            // paths in creation order. An existing file with the same name is overwritten.
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), prefix + i + ".png");
            Files.write(f.toPath(), PNG);
            out.add(f.getPath());
        }
        return out;
    }

    static MyGongQiuActivity myLeads(int tab) {
        // The "type" extra chooses the tab: 0 for supplies, and any other value for purchases. The
        // member centre sends 0 and 1 for these.
        Intent in = intent(MyGongQiuActivity.class).putExtra("type", tab).putExtra("title", tab == 0 ? "供应管理" : "求购管理");
        return Robolectric.buildActivity(MyGongQiuActivity.class, in).setup().get();
    }

    static CheckBox box(ListView lv, int child) {
        // Casts without a check, so the child at that index must be a row that has the checkbox.
        return (CheckBox) lv.getChildAt(child).findViewById(R.id.cb_checkbox);
    }

    /** More rows than fit in edit mode: select all reaches every row, scrolling keeps each row's own check. */
    @Test
    public void mySupplies_selectAllDeletesCheckedRows_tapOpensEdit() throws Exception {
        // Seven supply leads under review, all owned by 7401, so every row is deletable and none
        // belongs to anyone else.
        Ui.signInAs(7401);
        String t = "供" + System.nanoTime();
        for (int i = 0; i < 7; i++) {
            lead(1, t + i, 0, 7401);
        }
        MyGongQiuActivity act = myLeads(0);
        Fragment f = page(act, MyGongYingFragment.class);
        final ListView lv = (ListView) view(f, R.id.lv_listview);
        waitUntil(() -> lv.getAdapter().getCount() == 7);

        // A plain tap outside edit mode opens the form with that row's bean; the bean's title is
        // matched against row 0's text.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = Ui.started(act);
        assertEquals(AddGongYingActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(Ui.texts(lv.getChildAt(0)).contains(((MyGongQiuBean) edit.getSerializableExtra("bean")).getTitle()));

        click(act, R.id.ll_edit);
        assertEquals("取消", text(act, R.id.tv_text_right));
        assertEquals(View.VISIBLE, view(f, R.id.rl_bottom).getVisibility());
        // Select-all runs while fewer than seven rows are attached, so it has to mark rows that
        // are not laid out yet.
        view(f, R.id.cb_checkall).performClick();
        Ui.idle(100);
        assertTrue(lv.getChildCount() < 7);
        String kept = Ui.texts(lv.getChildAt(0));
        // Unchecks only the first row and keeps its text to identify the survivor after the
        // delete.
        box(lv, 0).performClick();
        // After scrolling to the last position, each attached row must still show a checked box,
        // so the one unchecked row's state has not carried over to the reused row views.
        lv.setSelection(6);
        Ui.idle(100);
        for (int i = 0; i < lv.getChildCount(); i++) {
            assertEquals(View.VISIBLE, box(lv, i).getVisibility());
            assertTrue(box(lv, i).isChecked());
        }
        click(view(f, R.id.bt_del));
        confirm();
        // Six checked rows are removed and one remains, both in the adapter and in the store for
        // 7401.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, Backend.data().find("leads", "createUser", 7401).size());
        Ui.idle(100);
        assertEquals(kept, Ui.texts(lv.getChildAt(0)));
        assertFalse(box(lv, 0).isChecked());
        // Clears earlier toasts so Ui.toast() reports only the one raised by this delete tap.
        ShadowToast.reset();
        click(view(f, R.id.bt_del));
        assertEquals("请先选择", Ui.toast());

        box(lv, 0).performClick();
        click(view(f, R.id.bt_del));
        confirm();
        waitUntil(() -> lv.getAdapter().getCount() == 0);
        assertTrue(Backend.data().find("leads", "createUser", 7401).isEmpty());
    }

    /** The purchase tab's delete, and the edit toggle rule: only the page in view, leaving drops the checks. */
    @Test
    public void myPurchases_editToggleRule_deleteChecked() throws Exception {
        // Ten rejected purchases plus c make eleven rows, so c and the first page do not cover
        // everything.
        Ui.signInAs(7402);
        final String t = "购" + System.nanoTime();
        for (int i = 0; i < 10; i++) {
            lead(2, "页" + i, 2, 7402); // with c, a second page
        }
        Map<String, Object> c = lead(2, t, 2, 7402);
        MyGongQiuActivity act = myLeads(1);
        Fragment f = page(act, MyQiuGouFragment.class), other = page(act, MyGongYingFragment.class);
        final ListView lv = (ListView) view(f, R.id.lv_listview);
        waitUntil(() -> row(lv, t) != null);
        // The pull below has to reach 11 rows although the first load-more fails, so the page must
        // be requested again. The list then scrolls back to the top to bring row t into view.
        Backend.data().failNext("/api/apitradeleads/postbynotoken"); // the next load-more fails
        ContentScreensTest.pullUpTo(lv, 11);
        lv.setSelection(0);
        Ui.idle(100);
        assertEquals("编辑", text(act, R.id.tv_text_right));

        click(act, R.id.ll_edit);
        assertEquals("取消", text(act, R.id.tv_text_right));
        assertEquals(View.VISIBLE, view(f, R.id.rl_bottom).getVisibility());
        // Edit mode affects only the fragment in view; the supplies page keeps its bottom bar
        // hidden.
        assertEquals(View.GONE, view(other, R.id.rl_bottom).getVisibility());
        CheckBox cb = (CheckBox) row(lv, t).findViewById(R.id.cb_checkbox);
        assertEquals(View.VISIBLE, cb.getVisibility());
        cb.performClick();

        // Toggling edit mode off hides the bar, and after the rows rebind each box is hidden and
        // cleared.
        click(act, R.id.ll_edit);
        assertEquals("编辑", text(act, R.id.tv_text_right));
        assertEquals(View.GONE, view(f, R.id.rl_bottom).getVisibility());
        Ui.idle(100);
        cb = (CheckBox) row(lv, t).findViewById(R.id.cb_checkbox);
        assertEquals(View.GONE, cb.getVisibility());
        assertFalse(cb.isChecked());
        // Turning edit mode back on brings no checks back, so delete asks the user to choose
        // first.
        click(act, R.id.ll_edit);
        click(view(f, R.id.bt_del));
        assertEquals("请先选择", Ui.toast());

        ((CheckBox) row(lv, t).findViewById(R.id.cb_checkbox)).performClick();
        click(view(f, R.id.bt_del));
        confirm();
        waitUntil(() -> row(lv, t) == null);
        // The delete reached the server: no stored row has c's id any more.
        assertTrue(Backend.data().find("leads", "id", c.get("id")).isEmpty());
        // After a delete no row stays checked, so a second delete asks for a choice again.
        ShadowToast.reset();
        click(view(f, R.id.bt_del));
        assertEquals("请先选择", Ui.toast());
    }

    /** Publishing a supply: pickers, pictures, each check in its order, compress, upload, submit. */
    @Test
    public void publishSupply_checksInOrder_picturesUploaded() throws Exception {
        // Ui.allowPictures is called before any tap that opens the picker.
        Ui.signIn();
        Ui.allowPictures();
        String title = "发布" + System.nanoTime();
        Intent in = intent(AddGongYingActivity.class).putExtra("type", 1).putExtra("title", "发布供应");
        ActivityController<AddGongYingActivity> ctl = Robolectric.buildActivity(AddGongYingActivity.class, in).setup();
        AddGongYingActivity act = ctl.get();
        ShadowActivity sa = shadowOf(act);
        GridView grid = (GridView) act.findViewById(R.id.noScrollgridview);
        // With no pictures, the first check to fail is the picture count.
        submitExpect(act, "至少上传3张图片");

        int sdk = Build.VERSION.SDK_INT;
        // Makes the tap take the branch for Android versions below 6, then restores the real level
        // so later code and tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // a phone before Android 6
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        // The picker is opened for result with request code 201 and a maximum of 5 pictures.
        assertEquals(201, picker.requestCode);
        assertEquals(5, picker.intent.getIntExtra("max", 0));
        ArrayList<String> four = pictures(title, 4);
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", four));
        Ui.idle(100);
        // Cell 2 already holds a picture, so tapping it opens the preview (code 216) with all four
        // paths. The preview returns only two paths, so the grid shrinks to two and submit fails
        // again.
        grid.getChildAt(2).findViewById(R.id.item_grida_image).performClick();
        ShadowActivity.IntentForResult preview = sa.getNextStartedActivityForResult();
        assertEquals(216, preview.requestCode);
        assertEquals(four, preview.intent.getStringArrayListExtra("photo_picker_paths"));
        sa.receiveResult(preview.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photo_picker_paths", new ArrayList<>(four.subList(0, 2))));
        Ui.idle(100);
        submitExpect(act, "至少上传3张图片");
        // With two pictures in the grid, cell 2 is the next one after them and opens the picker
        // again; it returns three paths.
        grid.getChildAt(2).findViewById(R.id.item_grida_image).performClick();
        picker = sa.getNextStartedActivityForResult();
        sa.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(four.subList(0, 3))));

        submitExpect(act, "标题不能为空");
        set(act, R.id.et_kuming, title);
        submitExpect(act, "截止日期不能为空");
        // Tapping the deadline field opens a dialog; accepting it with 确定 stores today's date,
        // which shows up as the T23:59:59 deadline expected below.
        click(act, R.id.et_tel);
        pick("确定");
        submitExpect(act, "联系人不能为空");
        set(act, R.id.et_yb, "王五");
        submitExpect(act, "联系方式不能为空");
        set(act, R.id.et_scdk, "13900000002");
        submitExpect(act, "地址不能为空");
        set(act, R.id.et_xxdz, "眉县齐镇");

        click(act, R.id.et_dq);
        assertEquals(SetCityActivity.class.getName(), Ui.started(act).getComponent().getClassName());
        // SetCityActivity is only started, not run; the test writes the static fields MainActivity
        // uses and then pauses and resumes so the form reads them back on resume.
        MainActivity.CODE = "610326000000"; // as the picker leaves them
        MainActivity.PATH = ";610000;610300;610326000000;";
        MainActivity.AREANAME = "眉县";
        ctl.pause().resume();
        assertEquals("眉县", text(act, R.id.et_dq));
        click(act, R.id.et_gsbz);
        pick("标准2");
        click(act, R.id.et_gszl);
        pick("良");
        set(act, R.id.et_jiage, "5.5");

        click(act, R.id.btn_ok);
        waitUntil(() -> !Backend.data().find("leads", "title", title).isEmpty());
        Map<String, Object> row = Backend.data().find("leads", "title", title).get(0);
        // Expected row: under review (0), owned by 1001, type 1, ending today, and with the picked
        // area path. The stored areaName is the full province-city-county name, not the 眉县 shown
        // in the field.
        assertEquals("0 1001 1 " + now("yyyy-MM-dd") + "T23:59:59 ;610000;610300;610326000000; 陕西省宝鸡市眉县 标准2 良 王五 13900000002 5.5",
                fields(row, "auditStatus", "createUser", "type", "validityTime", "areaPath", "areaName",
                        "qualityStandard", "leavel", "name", "tel", "price"));
        // \Q..\E quotes the server URL literally, followed by digits and .jpg. The image column
        // must hold exactly three such upload URLs joined with '|'.
        String up = "\\Q" + System.getProperty("mihoutao.server") + "upload/\\E\\d+\\.jpg";
        assertTrue((String) row.get("image"), ((String) row.get("image")).matches(up + "\\|" + up + "\\|" + up));
        waitUntil(act::isFinishing);
        assertEquals("已提交", Ui.toast());
    }

    /** Editing own leads: a rejected purchase saves its changes; an approved one can't be sent. */
    @Test
    public void editOwnLead_savesChanges_approvedRefused() throws Exception {
        Ui.signIn();
        String t = "改" + System.nanoTime();
        // A rejected purchase owned by 1001. The Gson round trip turns the server map into the
        // bean that the list passes to the form.
        Map<String, Object> r = lead(2, t, 2, 1001);
        MyGongQiuBean bean = GsonUtil.get().fromJson(GsonUtil.get().toJson(r), MyGongQiuBean.class);
        Intent in = intent(AddGongYingActivity.class)
                .putExtra("type", 2).putExtra("title", "求购管理").putExtra("bean", bean);
        AddGongYingActivity act = Robolectric.buildActivity(AddGongYingActivity.class, in).setup().get();
        assertEquals(t, text(act, R.id.et_kuming));
        assertEquals("陕西省西安市周至县", text(act, R.id.et_dq));
        // The stored deadline appears as the date alone, and purchases (type 2) hide the picture
        // block.
        assertEquals("2030-12-31", text(act, R.id.et_tel));
        assertEquals(View.GONE, act.findViewById(R.id.ll_img).getVisibility());
        set(act, R.id.et_kuming, t + "新");
        set(act, R.id.et_scdk, "13900000003");
        click(act, R.id.btn_ok);
        waitUntil(() -> !Backend.data().find("leads", "title", t + "新").isEmpty());
        // Saving sends the lead back to review (auditStatus 0) and keeps its area path unchanged.
        assertEquals(t + "新 13900000003 0 ;610000;610100;610124000000;", fields(Backend.data().find("leads",
                "id", r.get("id")).get(0), "title", "tel", "auditStatus", "areaPath"));
        waitUntil(act::isFinishing);

        // With auditStatus 1 the submit button is hidden, and a direct click on it is still
        // refused with a toast.
        r.put("auditStatus", 1L);
        in.putExtra("bean", GsonUtil.get().fromJson(GsonUtil.get().toJson(r), MyGongQiuBean.class));
        act = Robolectric.buildActivity(AddGongYingActivity.class, in).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.btn_ok).getVisibility());
        submitExpect(act, "已审核通过,不能编辑");

        Map<String, Object> s = lead(1, t + "供", 2, 1001); // a supply whose stored picture is picked last
        String old = System.getProperty("mihoutao.server") + "upload/0.jpg";
        s.put("image", old);
        in = intent(AddGongYingActivity.class).putExtra("type", 1).putExtra("bean", GsonUtil.get().fromJson(GsonUtil.get().toJson(s), MyGongQiuBean.class));
        act = Robolectric.buildActivity(AddGongYingActivity.class, in).setup().get();
        ArrayList<String> picked = pictures(t, 2);
        picked.add(old);
        Ui.allowPictures();
        ((GridView) act.findViewById(R.id.noScrollgridview)).getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked)); // the stored one unticked, two new, it again
        click(act, R.id.btn_ok);
        // Waits until the stored image column for s is non-empty after the save.
        waitUntil(() -> ((String) Backend.data().find("leads", "id", s.get("id")).get(0).get("image")).length() > 0);
        String up = "\\Q" + System.getProperty("mihoutao.server") + "upload/\\E\\d+\\.jpg", image = (String) Backend.data().find("leads", "id", s.get("id")).get(0).get("image");
        // The stored URL comes first and is not uploaded again, followed by the two new uploads in
        // order.
        assertTrue(image, image.matches("\\Q" + old + "\\E\\|" + up + "\\|" + up));
    }
}
