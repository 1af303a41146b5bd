package com.app.cx.mihoutao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.jsintface.AndroidtoJs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test helpers: run the main looper while the backend answers on its own threads. */
public final class Ui {
    public interface Check {
        boolean ok() throws Exception;
    }

    /** Lets the main looper's clock run on by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (100 ms of its clock a turn) until the check holds, 20 s at most. */
    public static void waitUntil(Check check) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                idle(100);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of a view and its children, space-separated. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (t.length() > 0) {
                    b.append(b.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return b.toString();
    }

    /** Signs the seed's user 1001 in as the sign-in page does, through the JS bridge. */
    public static void signIn() {
        new AndroidtoJs(MyApplication.getInstance()).saveInfo("{\"uid\":1001,\"user_name\":\"13800000001\",\"nick_name\":\"李建国\"}");
        idle(0);
    }

    /** Signs in a user of a test's own (no seed or other test rows) through the app's bridge. */
    public static void signInAs(int uid) {
        new AndroidtoJs(MyApplication.getInstance()).saveInfo("{\"uid\":" + uid + ",\"nick_name\":\"测试" + uid + "\"}");
        idle(0);
    }

    /** Signs out; the app's statics outlive a test, so each test starts with this. */
    public static void signOut() {
        UserBeanContext.clear();
    }

    /** Mounted storage and the camera and storage permissions, which the picture pickers need. */
    public static void allowPictures() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static long lastTap;

    /** A tap; xUtils' @Event drops taps less than 300 ms (wall clock) after the last one. */
    public static void click(View v) {
        try {
            Thread.sleep(Math.max(0, lastTap + 320 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
        idle(0);
    }

    /** Whether the pull-to-refresh layout holding a list still shows its header (added last): a refresh never ended. */
    public static boolean refreshing(View list) {
        ViewGroup layout = (ViewGroup) list.getParent();
        return layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    /** The text of the newest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the given one started, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
