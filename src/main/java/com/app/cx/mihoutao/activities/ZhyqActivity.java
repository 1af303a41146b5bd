/*
 * Shows a fixed two-tab screen of web pages, both X5WebFragment instances loading paths under
 * MConstans.SERVER_IP, with a back button and a side drawer menu. Unlike the xUtils-based screens,
 * it finds views with findViewById after setContentView and handles header clicks itself through
 * onClick. It makes no network request of its own. initViews wires views and listeners, then
 * initContent builds both lists and sets the pager adapter before initTab links the tab strip to
 * the pager.
 */
package com.app.cx.mihoutao.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.MenuListAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.fragment.X5WebFragment;
import com.app.cx.mihoutao.intentmanager.MenuManager;
import com.app.cx.mihoutao.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ZhyqActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_left_button;
    private LinearLayout ll_right_button;
    private ImageView iv_left_buttonimg;
    private TextView tv_text_title;
    private XTabLayout tl_tab;
    private ViewPager vp_content;
    private DrawerLayout drawer_layout;
    private RelativeLayout fl_draw;
    private ListView lv_listview;
    //Tab的标题
    private List<String> tabIndicators;
    //Fragment页面
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    MenuListAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // This must come before initViews, because findViewById returns null until the layout is
        // set.
        setContentView(R.layout.ac_zhyq_layout);
        try {
            // Only API 21 and later offer setStatusBarColor, so earlier devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    private void initViews() {

        // A shared static value that marks this screen's row in the drawer menu.
        MainActivity.menuPosition = 4;
        //初始化控件
        ll_left_button = (LinearLayout) findViewById(R.id.ll_left_button);
        iv_left_buttonimg = (ImageView) findViewById(R.id.iv_left_buttonimg);
        tv_text_title = (TextView) findViewById(R.id.tv_text_title);
        tl_tab = (XTabLayout) findViewById(R.id.tl_tab);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        iv_left_buttonimg.setImageResource(R.mipmap.back);

        // The title is fixed here, not taken from the intent as in the other tab screens.
        tv_text_title.setText("智慧园区");

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        fl_draw = (RelativeLayout) findViewById(R.id.fl_draw);
        ll_right_button = (LinearLayout) findViewById(R.id.ll_right_button);
        // The drawer list uses the same menu adapter as the other screens, so clicks lead to the
        // same destinations.
        menuAdapter = new MenuListAdapter(ZhyqActivity.this,null);

        lv_listview.setAdapter(menuAdapter);

        //点击事件
        ll_left_button.setOnClickListener(this);
        ll_right_button.setOnClickListener(this);
        // The order matters: initContent sets the pager adapter, which initTab needs so that
        // setupWithViewPager can build tabs from the page titles.
        initContent();
        initTab();


        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MenuManager opens the screen chosen by the clicked row's position.
                MenuManager.getInstance().toActivity(ZhyqActivity.this,position);

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the two header buttons are registered with this listener; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_left_button:
                finish();
                break;
            case R.id.ll_right_button:
                drawer_layout.openDrawer(fl_draw);
                break;
        }
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        tabIndicators.add("农业物联网");
        tabIndicators.add("气象监测");
        tabFragments = new ArrayList<>();
        // Each page's address is the server base address plus a fixed path, one per tab, in the
        // same order as tabIndicators.
        tabFragments.add(new X5WebFragment(MConstans.SERVER_IP + "mobile/Iot"));
        tabFragments.add(new X5WebFragment(MConstans.SERVER_IP + "mobile/Weather"));
        // The adapter is built after both lists are filled, so getCount returns 2 from the start.
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        vp_content.setAdapter(contentAdapter);
    }

    private void initTab() {

        // Fixed mode spreads the two tabs across the full width of the strip.
        tl_tab.setTabMode(XTabLayout.MODE_FIXED);
        tl_tab.setupWithViewPager(vp_content);
    }

    /**
     * Serves pages and titles straight from the outer lists, which initContent fills before this
     * adapter is created.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }
}
