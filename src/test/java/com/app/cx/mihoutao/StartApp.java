/*
 * Starts MainActivity the same way as on a device and waits until the news list holds more than
 * its header row. It then prints the server address property, the banner page count, each distinct
 * rolling notice, the grid cell texts and the news rows. Nothing is asserted; the output shows
 * what the home screen holds with the current backend data.
 */
package com.app.cx.mihoutao;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cx.mihoutao.activities.MainActivity;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.LinkedHashSet;
import java.util.Set;

import static com.app.cx.mihoutao.Ui.idle;
import static com.app.cx.mihoutao.Ui.waitUntil;

/**
 * The start command (README): the backend on 127.0.0.1, then MyApplication and MainActivity as a
 * phone would create them; prints what the home screen shows once the home request has answered.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ListView news = (ListView) activity.findViewById(R.id.lv_listview);
        waitUntil(new Ui.Check() {
            public boolean ok() {
                // Position 0 is the list header, so a count above one means at least one news row
                // has arrived from the server.
                return news.getAdapter().getCount() > 1;
            }
        });
        RollPagerView banner = (RollPagerView) activity.findViewById(R.id.image_carousel);
        System.out.println("server: " + System.getProperty("mihoutao.server"));
        System.out.println("banner pages: " + banner.getViewPager().getAdapter().getCount());
        TextView notify = (TextView) activity.findViewById(R.id.tv_notify);
        Set<CharSequence> notices = new LinkedHashSet<>();
        // Samples the notice every three seconds of looper time and stops at the first repeated
        // text, so each notice in the cycle is printed once.
        while (notices.add(notify.getText().toString())) {
            idle(3000);
        }
        System.out.println("notices: " + notices);
        GridView grid = (GridView) activity.findViewById(R.id.gv_gridview);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for each cell.
            titles.append(Ui.texts(grid.getAdapter().getView(i, null, grid))).append(' ');
        }
        System.out.println("grid: " + titles.toString().trim());
        for (int i = 1; i < news.getAdapter().getCount(); i++) {
            System.out.println("news: " + Ui.texts(news.getAdapter().getView(i, null, news)));
        }
    }
}
