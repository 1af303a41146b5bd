/*
 * Robolectric tests for three paged member lists, all fed from the in-process Backend: my courses,
 * my question threads, and the chat with one expert. Rows are seeded into the "trainings" and
 * "chats" tables with createTime seconds that fix their order, so a test knows which row lands on
 * which page. count() waits until the adapter holds at least n items and then returns the real
 * count, so assertEquals(n, count(...)) also catches lists that grow too far. rowText() builds a
 * fresh row view from the adapter, so a position can be read even when it is off screen. drag()
 * sends a slow finger drag that pulls to load more or scrolls a list.
 */
package com.app.cx.mihoutao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.cx.mihoutao.activities.ImActivity;
import com.app.cx.mihoutao.activities.KeChengDetailsActivity;
import com.app.cx.mihoutao.activities.MyClassActivity;
import com.app.cx.mihoutao.activities.MyQaActivity;
import com.app.cx.mihoutao.activities.ShowManySourceImgActivity;
import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.event.ImEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses, my question threads, the chat with an expert. */
@RunWith(AppTestRunner.class)
public class MemberListsTest {
    private static final String SERVER = System.getProperty("mihoutao.server");

    /**
     * Pairs alternating keys and values into a HashMap; an odd number of arguments throws.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Passing a null convertView makes the adapter build a new view for position i, whether or not
     * that row is on screen.
     */
    private static String rowText(ListView lv, int i) {
        return Ui.texts(lv.getAdapter().getView(i, null, lv));
    }

    /**
     * Returns the count at the moment the wait ends: for n = 10, a list already holding 12 returns
     * 12 at once.
     */
    private static int count(final ListView lv, final int n) {
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                return lv.getAdapter().getCount() >= n;
            }
        });
        return lv.getAdapter().getCount();
    }

    /** A finger drag on v from y0 to y1, in steps slow enough not to fling. */
    private static void drag(View v, float y0, float y1) {
        // Ten MOVE events 100 ms apart, then UP at +1200 ms, all at the horizontal centre. For
        // example, drag(v, 480, 20) moves 46 px per step. The slow pace keeps the gesture from
        // being a fling.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y1, 0));
        Ui.idle(0);
    }

    /** My courses, 10 a page, the next page on pulling up at the end, a tap opens that course. */
    @Test
    public void myCoursesPageAndOpen() {
        Ui.signInAs(7302);
        // createTime second i orders the rows; row 0, the oldest, is the only one for course 2 and
        // is the one left for page 2.
        for (int i = 0; i < 11; i++) { // the oldest, on page 2, is course 2; the others course 1
            Backend.data().add("trainings", row("userId", 7302, "tcid", i == 0 ? 2 : 1,
                    "createTime", String.format("2024-02-01T10:00:%02d", i)));
        }
        String course2 = (String) Backend.data().find("courses", "id", 2).get(0).get("title");
        MyClassActivity a = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_listview);
        assertEquals(10, count(lv, 10));
        assertFalse(Ui.refreshing(lv));
        lv.setSelection(9);
        Ui.idle(100);
        View refresh = a.findViewById(R.id.refresh);
        // With the list at its end, dragging up across the refresh layout asks for page 2.
        drag(refresh, refresh.getHeight() - 20, 20);
        assertEquals(11, count(lv, 11));
        assertEquals(course2, rowText(lv, 10));
        // The item click passes position 10 with whatever view is at child 0, so the course opened
        // follows the position alone.
        lv.performItemClick(lv.getChildAt(0), 10, 10);
        Intent in = Ui.started(a);
        assertEquals(KeChengDetailsActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(2, in.getIntExtra("id", 0));
    }

    /** User 1001's threads (experts 1 and 3 in the seed); a tap opens the chat with that expert. */
    @Test
    public void myQuestionThreadsOpenTheChat() {
        Ui.signIn();
        MyQaActivity a = Robolectric.buildActivity(MyQaActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_listview);
        // Finds the row for 张海涛 by scanning every item's text, so the test does not rely on the
        // threads' order.
        int n = count(lv, 2), zhang = -1;
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < n; i++) {
            all.append(rowText(lv, i)).append('\n');
            zhang = rowText(lv, i).contains("张海涛") ? i : zhang;
        }
        assertTrue(all.toString(), all.toString().contains("王建平") && zhang >= 0);
        assertFalse(Ui.refreshing(lv));
        lv.performItemClick(lv.getChildAt(0), zhang, zhang);
        Intent in = Ui.started(a);
        assertEquals(ImActivity.class.getName(), in.getComponent().getClassName());
        // The expert id travels as the string "3", not as an int.
        assertEquals("3", in.getStringExtra("eid"));
        assertEquals("张海涛", in.getStringExtra("title"));

        Ui.signInAs(7303); // 11 threads: a failed second page is asked for again
        for (int i = 0; i < 11; i++) {
            // Each thread has its own expert (eid 101 onward), and createTime counts down with i,
            // so t7303-10 is the oldest and is the one left for page 2.
            Backend.data().add("chats", row("userId", 7303, "eid", 101 + i, "type", 1, "content", "t7303-" + i,
                    "image", "", "createTime", String.format("2024-04-01T10:00:%02d", 20 - i)));
        }
        lv = (ListView) Robolectric.buildActivity(MyQaActivity.class).setup().get().findViewById(R.id.lv_listview);
        assertEquals(10, count(lv, 10));
        Backend.data().failNext("/api/apiquestionchat/postbynotoken");
        ContentScreensTest.pullUpTo(lv, 11);
        assertTrue(rowText(lv, 10).contains("t7303-10"));
    }

    /** The chat's history and its older page, a text sent with Enter, a picture picked, sent and opened. */
    @Test
    public void chatWithAnExpert() throws Exception {
        Ui.signInAs(7301);
        // Alternates type 2 and 1 by parity, with createTime rising with i, so c7301-12 is the
        // newest.
        for (int i = 1; i <= 12; i++) {
            Backend.data().add("chats", row("userId", 7301, "eid", 1, "type", i % 2 + 1, "content", "c7301-" + i,
                    "image", "", "createTime", String.format("2024-03-01T10:00:%02d", i)));
        }
        Intent open = new Intent(MyApplication.getInstance(), ImActivity.class).putExtra("eid", "1").putExtra("title", "王建平");
        ImActivity a = Robolectric.buildActivity(ImActivity.class, open).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.lv_listview);
        assertEquals(10, count(lv, 10));
        // The first page holds the newest ten, oldest first: c7301-3 through c7301-12.
        assertTrue(rowText(lv, 0).contains("c7301-3"));
        assertTrue(rowText(lv, 9).contains("c7301-12"));

        for (int i = 0; i < 10 && lv.getFirstVisiblePosition() > 0; i++) {
            drag(lv, 20, lv.getHeight() - 20); // scrolling up; stopping on the first row asks for the older page
        }
        assertEquals(12, count(lv, 12));
        assertTrue(rowText(lv, 0).contains("c7301-1"));
        EventBus.getDefault().post(new ImEvent()); // a new message: the history reloads from the newest page
        drag(lv, 20, 20); // a tap before the reload answers
        // count returns at once because 12 is at least 10, so this holds only if the reload has
        // already put back the newest ten.
        assertEquals(10, count(lv, 10));
        assertTrue(rowText(lv, 9).contains("c7301-12"));

        EditText input = (EditText) a.findViewById(R.id.et_input);
        input.setText("c7301-new");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                // The count stays 10: the newest page is shown again with the sent text as the
                // last row.
                return lv.getAdapter().getCount() == 10 && rowText(lv, 9).contains("c7301-new");
            }
        });
        assertEquals("", input.getText().toString());
        assertEquals(1, Backend.data().find("chats", "content", "c7301-new").size());

        File png = new File(a.getFilesDir(), "c7301.png");
        // A real 64x48 RGB PNG that the app reads and compresses before it uploads.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        Ui.allowPictures();
        Ui.click(a.findViewById(R.id.iv_img));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getPath());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        final List<Map<String, Object>> sent = new ArrayList<>();
        Ui.waitUntil(new Ui.Check() {
            public boolean ok() {
                // Polls the store for 7301's chat rows with a non-empty image. The wait also needs
                // row 9 to switch to view type 3, which is how the list shows a picture message.
                for (Map<String, Object> r : Backend.data().find("chats", "userId", 7301)) {
                    if (!"".equals(r.get("image"))) {
                        sent.add(r);
                    }
                }
                return !sent.isEmpty() && lv.getAdapter().getCount() == 10 && lv.getAdapter().getItemViewType(9) == 3;
            }
        });
        String url = (String) sent.get(0).get("image");
        assertTrue(url, url.startsWith(SERVER + "upload/"));
        byte[] up = (byte[]) Backend.data().find("files", "url", url).get(0).get("data");
        assertTrue("uploaded as the compressed JPEG", up[0] == (byte) 0xFF && up[1] == (byte) 0xD8);

        // Drains the intents started so far so the next one comes from the picture tap.
        while (Ui.started(a) != null) {
            // the picker started above
        }
        // Builds row 9 from the adapter and taps its image; the viewer receives the uploaded URL
        // as "path".
        lv.getAdapter().getView(9, null, lv).findViewById(R.id.iv_img).performClick();
        Intent show = Ui.started(a);
        assertEquals(ShowManySourceImgActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(url, show.getStringExtra("path"));
    }
}
