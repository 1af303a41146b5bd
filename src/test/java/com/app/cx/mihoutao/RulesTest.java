/*
 * Exercises the app's static helpers under Robolectric: the phone and login checks in CheckDate,
 * reply parsing and toasts in StringUtil, date text in DateUtils, the header built by
 * AppAuthorization, and the XutilsHttp callbacks against both the running backend and a closed
 * local port. Toasts are read through Ui.toast, and ShadowToast is reset wherever a later check
 * counts or reads toasts. dateUtils changes the JVM-wide default time zone and puts it back in a
 * finally block, because every expected string depends on one fixed local clock. The tests share
 * only the application context.
 */
package com.app.cx.mihoutao;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.utils.AppAuthorization;
import com.app.cx.mihoutao.utils.CheckDate;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.ProgressDialogUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the jobs: input checks, reply status, dates, the token, the HTTP callbacks. */
@RunWith(AppTestRunner.class)
public class RulesTest {
    /**
     * The application that Robolectric creates; CheckDate and StringUtil show their toasts through
     * it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void checkDate() {
        // All of these have eleven digits, so each case only tests whether its first three digits
        // are an accepted prefix.
        for (String p : new String[]{"13012345678", "13912345678", "14512345678", "14712345678", "14912345678",
                "15312345678", "15512345678", "16612345678", "17012345678", "17112345678", "17812345678",
                "18012345678", "19812345678", "19912345678"}) {
            assertTrue(p, CheckDate.checkPhone(p));
        }
        // Rejected for different reasons: a prefix outside the accepted set (120, 146, 165, 197),
        // ten or twelve digits, a letter in place of a digit, or a first digit other than 1.
        for (String p : new String[]{"12012345678", "14612345678", "14812345678", "15412345678", "16512345678",
                "16712345678", "17212345678", "17412345678", "17912345678", "19712345678", "1381234567",
                "138123456789", "1381234567a", "23812345678"}) {
            assertFalse(p, CheckDate.checkPhone(p));
        }
        // Each call is built to fail at exactly one step: an empty or null field, then the phone
        // format, then the password length, and each failure shows its own toast.
        assertFalse(CheckDate.checkData1(ctx, "", "123456"));
        assertEquals("用户名或密码不能为空", Ui.toast());
        assertFalse(CheckDate.checkData1(ctx, "13800000001", null));
        assertEquals("用户名或密码不能为空", Ui.toast());
        assertFalse(CheckDate.checkData1(ctx, "12800000001", "123456"));
        assertEquals("手机号格式不正确", Ui.toast());
        // Five characters fail here, while six characters pass in the next call.
        assertFalse(CheckDate.checkData1(ctx, "13800000001", "12345"));
        assertEquals("密码长度需要大于6位", Ui.toast());
        // Cleared so the zero count after the status loop covers only checkData2.
        ShadowToast.reset();
        assertTrue(CheckDate.checkData1(ctx, "13800000001", "123456"));
        // Status 1 passes. Every other status tried fails, and only status 5 shows a toast.
        assertTrue(CheckDate.checkData2(ctx, 1, ""));
        for (int s : new int[]{0, 2, 3, 4, 6, 7, -1, 999, 500}) {
            assertFalse("status " + s, CheckDate.checkData2(ctx, s, ""));
        }
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(CheckDate.checkData2(ctx, 5, ""));
        assertEquals("用户名或密码错误", Ui.toast());
    }

    @Test
    public void stringUtil() {
        // Only a JSON reply whose status is 1 passes. A status of 0, a missing status and a body
        // that is not JSON all give false.
        assertTrue(StringUtil.isOk(ctx, "{\"status\":1,\"message\":\"成功\"}", ""));
        assertFalse(StringUtil.isOk(ctx, "{\"status\":0,\"message\":\"请先登录\"}", ""));
        assertFalse(StringUtil.isOk(ctx, "{\"message\":\"no status\"}", ""));
        assertFalse(StringUtil.isOk(ctx, "<html>404</html>", ""));
        // Cleared so the toast read next can only come from the status-5 reply.
        ShadowToast.reset();
        assertFalse(StringUtil.isOk(ctx, "{\"status\":5}", ""));
        assertEquals("用户名或密码错误", Ui.toast());

        // isEmpty treats a string of only whitespace as empty. emptyString turns null, and text
        // that trims to "null", into "". Any other input comes back unchanged and untrimmed, so
        // "nulls" is kept.
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertTrue(StringUtil.isEmpty(" \t "));
        assertFalse(StringUtil.isEmpty(" a "));
        assertEquals("", StringUtil.emptyString(null));
        assertEquals("", StringUtil.emptyString(" null "));
        assertEquals(" a ", StringUtil.emptyString(" a "));
        assertEquals("nulls", StringUtil.emptyString("nulls"));

        // failToast shows the reply's message, and a JSON null message gives an empty toast. A
        // reply with no message field, or one that is not JSON, shows no toast, which the zero
        // count below confirms.
        StringUtil.failToast("{\"status\":0,\"message\":\"标题不能为空\"}", ctx);
        assertEquals("标题不能为空", Ui.toast());
        StringUtil.failToast("{\"status\":0,\"message\":null}", ctx);
        assertEquals("", Ui.toast());
        ShadowToast.reset();
        StringUtil.failToast("{\"status\":0}", ctx);
        StringUtil.failToast("not json", ctx);
        assertEquals(0, ShadowToast.shownToastCount());

        // Accepted: 8 to 18 characters, starting with a letter and followed by letters, digits or
        // underscores. Seven characters and 19 characters fail on length; a leading underscore, a
        // space and "!" fail on the allowed characters.
        assertTrue(StringUtil.isPassword("abc12345"));
        assertTrue(StringUtil.isPassword("A_________________"));
        assertFalse(StringUtil.isPassword("abc1234"));
        assertFalse(StringUtil.isPassword("abc1234567890123456"));
        assertFalse(StringUtil.isPassword("_abc12345"));
        assertFalse(StringUtil.isPassword("abc 12345"));
        assertFalse(StringUtil.isPassword("abc12345!"));
    }

    @Test
    public void dateUtils() throws Exception {
        // Kept so the finally block can restore the zone that other tests run under.
        TimeZone old = TimeZone.getDefault();
        try {
            // A zone without summer time whose clock reads 12:10:02 now, so every case below
            // lands on a known hour, minute and second.
            long day = 24L * 3600 * 1000, utc = ((new Date().getTime() % day) + day) % day;
            // utc is the number of milliseconds since UTC midnight, and off is the target time
            // minus utc, wrapped into [-12h, 12h). Worked example: at 20:00 UTC, 12:10:02 - 20:00
            // = -7:49:58; adding 36h gives 28:10:02, taking mod 24h gives 4:10:02, and subtracting
            // 12h gives -7:49:58 back.
            long off = ((12 * 3600 + 10 * 60 + 2) * 1000L - utc + day + day / 2) % day - day / 2;
            TimeZone.setDefault(new SimpleTimeZone((int) off, "T"));

            // dataFormat only accepts the 'T'-separated date-time and returns its date part. Any
            // other shape gives "". dataFormat1 keeps the time but uses a space separator.
            // dataFormat2 reads "yyyy-MM-dd HH:mm" and rejects the 'T' form.
            assertEquals("2024-03-05", DateUtils.dataFormat("2024-03-05T23:59:59"));
            assertEquals("", DateUtils.dataFormat("2024-03-05"));
            assertEquals("", DateUtils.dataFormat(" "));
            assertEquals("2024-03-05 08:07:06", DateUtils.dataFormat1("2024-03-05T08:07:06"));
            assertEquals("", DateUtils.dataFormat1(null));
            assertEquals("2024-03-05", DateUtils.dataFormat2("2024-03-05 23:59"));
            assertEquals("", DateUtils.dataFormat2("2024-03-05T23:59:00"));

            // The result is the end date minus the start date in days. 2024 is a leap year, so Feb
            // 28 to Mar 1 is 2 days; going backwards gives a negative count, and 2023 had 365
            // days.
            assertEquals(2, DateUtils.daysBetween("2024-02-28", "2024-03-01"));
            assertEquals(-365, DateUtils.daysBetween("2024-01-01", "2023-01-01"));
            assertEquals(0, DateUtils.daysBetween("2024-03-05", "2024-03-05"));

            Calendar now = Calendar.getInstance();
            // Thresholds traced by these cases: 12 seconds still shows the just-now text, 72
            // seconds shows 1 minute, 170 minutes shows 2 hours (rounded down), 1 day shows the
            // yesterday text, 3 and 7 days show a day count, and 8 days shows the month and day.
            assertEquals("刚刚", ago(now, Calendar.SECOND, 0));
            assertEquals("刚刚", ago(now, Calendar.SECOND, 12));
            assertEquals("1分钟前", ago(now, Calendar.SECOND, 72));
            assertEquals("5分钟前", ago(now, Calendar.MINUTE, 5));
            assertEquals("30分钟前", ago(now, Calendar.MINUTE, 30));
            assertEquals("2小时前", ago(now, Calendar.MINUTE, 170));
            assertEquals("3小时前", ago(now, Calendar.HOUR_OF_DAY, 3));
            // sameYear gives the expected text, because near the start of January these days fall
            // in the previous year. In that case dayMillis shows the full date instead.
            assertEquals(sameYear(now, 1, "昨天"), ago(now, Calendar.DATE, 1));
            assertEquals(sameYear(now, 3, "3天前"), ago(now, Calendar.DATE, 3));
            assertEquals(sameYear(now, 7, "7天前"), ago(now, Calendar.DATE, 7));
            Calendar d8 = (Calendar) now.clone();
            d8.add(Calendar.DATE, -8);
            assertEquals(sameYear(now, 8, new SimpleDateFormat("MM月dd日").format(d8.getTime())),
                    ago(now, Calendar.DATE, 8));
            // A date in an earlier year gives year, month and day. format takes epoch milliseconds
            // and gives the same form.
            assertEquals("2020年03月05日", DateUtils.dayMillis("2020-03-05T12:00:00"));
            assertEquals("2020年03月05日", DateUtils.format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-05").getTime()));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    /** DateUtils.dayMillis of now less amount of field, as the server writes times. */
    private static String ago(Calendar now, int field, int amount) {
        // Cloned so the shared now stays the same for every case. Locale.US keeps the digits
        // ASCII, the same form the server writes.
        Calendar c = (Calendar) now.clone();
        c.add(field, -amount);
        return DateUtils.dayMillis(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(c.getTime()));
    }

    /** The text for days ago, or the full date when that day fell in last year. */
    private static String sameYear(Calendar now, int days, String text) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DATE, -days);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? text
                : new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
    }

    @Test
    public void appAuthorization() {
        // Each result begins with this fixed header segment and a dot; only the payload after it
        // changes with the name and token.
        String head = "Bearer eyJ0eXAiOiJUb2tlbiIsImFsZyI6Ik5vbmUifQ.";
        AppAuthorization a = AppAuthorization.getAppAuthorization();
        // {"name":"13800000001","token":"13800000001"}: 44 bytes, one '='
        assertEquals(head + "eyJuYW1lIjoiMTM4MDAwMDAwMDEiLCJ0b2tlbiI6IjEzODAwMDAwMDAxIn0.",
                a.base64Auth("13800000001", "13800000001"));
        // {"name":"","token":""}: 22 bytes, "=="
        assertEquals(head + "eyJuYW1lIjoiIiwidG9rZW4iOiIifQ..", a.base64Auth("", ""));
        // {"name":"a","token":"b"}: 24 bytes, no padding
        assertEquals(head + "eyJuYW1lIjoiYSIsInRva2VuIjoiYiJ9", a.base64Auth("a", "b"));
    }

    @Test
    public void xutilsHttp() throws Exception {
        Ui.signOut();
        final Cb ok = new Cb();
        // Even without a sign-in, the backend answers this request with status 1, and the callback
        // arrives on the main looper.
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(ctx, "{\"action\":\"Index\"}", MConstans.MYINDEX, ok);
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                return ok.done;
            }
        });
        assertTrue(ok.onMain);
        assertFalse(ok.failed);
        assertEquals(1, new JSONObject(ok.result).getInt("status"));

        // Binding to port 0 takes a free port, and closing the socket right away leaves a port
        // that refuses connections, so requests to it fail quickly instead of timing out.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        ShadowToast.reset();
        final String dead = "http://127.0.0.1:" + port + "/api/Information/index";
        final Cb down = new Cb(), down2 = new Cb();
        XutilsHttp.getInstance().upLoadJsonModelToken(ctx, "{\"action\":\"Index\"}", dead, down);
        // upLoadJsonModelToken shows a progress dialog and stores it in the static
        // ProgressDialogUtil.dl before any answer arrives.
        Dialog first = ProgressDialogUtil.dl;
        assertTrue(first.isShowing());
        // A second call replaces dl with a new dialog. After both calls fail, neither the current
        // dialog nor the replaced one is showing.
        XutilsHttp.getInstance().upLoadJsonModelToken(ctx, "{\"action\":\"Index\"}", dead, down2);
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                return down.done && down2.done;
            }
        });
        assertTrue(down.failed);
        assertTrue(down.onMain);
        // The failure shows the server-error toast and still reaches onFail on the main thread.
        assertEquals("服务器错误", Ui.toast());
        assertFalse(ProgressDialogUtil.dl.isShowing());
        assertFalse(first.isShowing()); // the second request's dialog replaced it

        // The plain, cached and upload calls tell the caller of a failure too.
        XutilsHttp h = XutilsHttp.getInstance();
        Map<String, String> m = Collections.singletonMap("action", "Index");
        // Held in a final array so the anonymous check can read them; each of the five entry
        // points gets its own callback.
        final Cb[] cbs = {new Cb(), new Cb(), new Cb(), new Cb(), new Cb()};
        h.get(dead, m, cbs[0]);
        h.post(dead, m, cbs[1]);
        h.getCache(dead, m, false, cbs[2]);
        h.postCache(dead, m, false, cbs[3]);
        h.upLoadFile(dead, m, null, cbs[4]);
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                return cbs[0].done && cbs[1].done && cbs[2].done && cbs[3].done && cbs[4].done;
            }
        });
        for (Cb c : cbs) {
            assertTrue(c.failed);
        }
    }

    /**
     * Records whether a callback ran, which one it was, and whether it ran on the main looper.
     */
    private static class Cb implements XutilsHttp.XCallBack {
        /**
         * Volatile so that flags written by a callback are visible to the polling check in
         * waitUntil.
         */
        volatile boolean done, failed, onMain;
        String result;

        public void onResponse(String r) {
            result = r;
            end(false);
        }

        public void onFail(String error) {
            end(true);
        }

        private void end(boolean fail) {
            // myLooper returns null on a thread without a looper, so onMain is false there as
            // well.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failed = fail;
            // Written last, so once a waiter sees done, the failed and onMain values have already
            // been written.
            done = true;
        }
    }
}
