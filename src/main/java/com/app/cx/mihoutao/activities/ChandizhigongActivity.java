/*
 * Shows two tabs of listings, one per fragment, in a ViewPager driven by an XTabLayout, under a
 * transparent status bar on Lollipop and later. The right header button sends users with no stored
 * user bean to a login web page. Otherwise it opens AddGongYingActivity with a title and a type of
 * 1 or 2, chosen by the visible tab.
 */
package com.app.cx.mihoutao.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.fragment.GongYingFragment;
import com.app.cx.mihoutao.fragment.QiuGouFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_chandizhigong_layout)
public class ChandizhigongActivity extends FragmentActivity {
    public static String KEYWORD = "";
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;

    @ViewInject(R.id.iv_right_buttonImg)
    ImageView iv_right_buttonImg;
    String title = "";
    int position = 0;
    @ViewInject(R.id.tl_tab)
    private XTabLayout mTabTl;
    @ViewInject(R.id.vp_content)
    private ViewPager mContentVp;

    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Failures while setting the system UI flags are printed and skipped, so initView still
        // runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                // The layout extends under the status bar, which becomes transparent on the next
                // line.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//布局显示在了StatusBar上面
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;//保持布局稳定
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        initView();
    }

    private void initView() {
        tv_text_title.setText("产地直供");

        iv_left_buttonimg.setImageResource(R.mipmap.back);

        iv_right_buttonImg.setImageResource(R.mipmap.jia);
        iv_right_buttonImg.setVisibility(View.VISIBLE);
        // The pager adapter is set before initTab so setupWithViewPager can take the tab titles
        // from it.
        initContent();
        initTab();
    }

    @Event(value = {R.id.iv_right_buttonImg})
    private void toAdd(View v) {
        // A null user bean counts as not logged in, and the add screen is not opened.
        if (UserBeanContext.get() == null) {

            Intent intent = new Intent(ChandizhigongActivity.this, LoginX5WebViewActivity.class);
            intent.putExtra("url", MConstansValues.MEMBER_INDEX);
            intent.putExtra("title", "农资商城");
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, AddGongYingActivity.class);
            // Tab 0 posts type 1 and any other tab posts type 2, matching the order of
            // tabIndicators.
            if (mContentVp.getCurrentItem() == 0) {
                intent.putExtra("title", "发布供应");
                intent.putExtra("type", 1);
            } else {
                intent.putExtra("title", "发布求购");
                intent.putExtra("type", 2);
            }
            startActivity(intent);
        }
    }

    private void initTab() {
        // In fixed mode the two tabs share the width instead of scrolling.
        mTabTl.setTabMode(XTabLayout.MODE_FIXED);//固定模式
        mTabTl.setupWithViewPager(mContentVp);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();

        tabFragments = new ArrayList<>();


        // Titles and fragments are paired by index, so both lists must keep the same order and
        // size: getCount reads tabIndicators while getItem reads tabFragments.
        tabIndicators.add("供应信息");
        tabIndicators.add("求购信息");


        tabFragments.add(new GongYingFragment(""));
        tabFragments.add(new QiuGouFragment(""));


        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());


        mContentVp.setAdapter(contentAdapter);
    }

    @Event(value = {R.id.iv_left_buttonimg})
    private void toFinish(View v) {
        finish();
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is already attached for the
            // position, so each prebuilt instance is handed over once.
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
