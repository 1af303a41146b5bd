/*
 * Shows the user's own supply and purchase posts as two fragments in a pager, linked to a tab bar
 * that stays hidden. The intent's "type" chooses the starting tab and its "title" fills the
 * header. The header's right-hand button switches an edit mode, isUpdate, between 0 and 1, and
 * each change, as well as each tab change, is posted over EventBus. GongyingEvent is posted while
 * the supply tab is selected and QiuGouEvent otherwise, carrying the mode as the string "0" or
 * "1".
 */
package com.app.cx.mihoutao.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.event.GongyingEvent;
import com.app.cx.mihoutao.event.QiuGouEvent;
import com.app.cx.mihoutao.fragment.MyGongYingFragment;
import com.app.cx.mihoutao.fragment.MyQiuGouFragment;
import com.app.cx.mihoutao.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_mygq_layout)
public class MyGongQiuActivity extends FragmentActivity
{
    private ContentPagerAdapter contentAdapter;

    @ViewInject(R.id.tv_text_title)
    private   TextView        tv_text_title;

    @ViewInject(R.id.iv_left_buttonimg)
    private   ImageView        iv_left_buttonimg;

    @ViewInject(R.id.iv_right_buttonImg)
    private   ImageView        iv_right_buttonImg;

    @ViewInject(R.id.tv_text_right)
    private   TextView tv_text_right;

    @ViewInject(R.id.vp_content)
    private   NoScrollViewPager mContentVp;

    @ViewInject(R.id.tl_tab)
    private   XTabLayout mTabTl;

    String title = "";

    /** 表格索引标题 */
    private List<String>   tabIndicators;
    /** 表格内容碎片 */
    private List<Fragment> tabFragments;

    /**
     * Edit mode: 0 shows "编辑" (edit) on the header button and 1 shows "取消" (cancel).
     */
    int isUpdate;
    int type=0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView()
    {

        // The intent's type becomes the starting tab index, so it has to be 0 or 1 since only two
        // tabs exist.
        type =  getIntent().getIntExtra("type",0);
        title = getIntent().getStringExtra("title");
        tv_text_title.setText(title);
        tv_text_right.setText("编辑");
        tv_text_right.setVisibility(View.VISIBLE);
        iv_right_buttonImg.setVisibility(View.GONE);
        iv_left_buttonimg.setImageResource(R.mipmap.back);

        // The pager gets its adapter first, because setupWithViewPager in initTab builds the tabs
        // from that adapter's pages and titles.
        initContent();

        initTab();

        mTabTl.getTabAt(type).select();
    }

    private void initTab()
    {

        // The tab bar is never shown, so the starting type and the select call in initView decide
        // which page is visible.
        mTabTl.setVisibility(View.GONE);
        mTabTl.setTabMode(XTabLayout.MODE_FIXED);
        mTabTl.setupWithViewPager(mContentVp);
        mTabTl.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab)
            {
                // Changing tabs always leaves edit mode and tells the newly selected tab's
                // fragment that the mode is 0.
                tv_text_right.setText("编辑");
                isUpdate = 0;
                mContentVp.setCurrentItem(tab.getPosition());

                if (mTabTl.getSelectedTabPosition() == 0)
                    EventBus.getDefault().post(new GongyingEvent(isUpdate + ""));
                else
                    EventBus.getDefault().post(new QiuGouEvent(isUpdate + ""));
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    // 初始化内容
    private void initContent()
    {
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        // Titles and fragments are added in the same order, so index 0 is supply and index 1 is
        // purchase for both the adapter and the event choice.
        tabIndicators.add("我的供应");
        tabIndicators.add("我的求购");

       tabFragments.add(new MyGongYingFragment("1"));
       tabFragments.add(new MyQiuGouFragment("2"));
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Serves the fragments already built in tabFragments and never makes new ones; the page count
     * comes from the title list, so both lists must stay the same length.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter
    {
        public ContentPagerAdapter(FragmentManager fm)
        {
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

    @Event(value={R.id.ll_fanhui})
    private void toFinish(View v)
    {
        finish();
    }

    @Event(value={R.id.ll_edit})
    private void toEdit(View v)
    {
        // Each tap flips isUpdate between 0 and 1 and sets the matching label, then notifies only
        // the fragment of the current tab.
        if (isUpdate == 0)
        {
            tv_text_right.setText("取消");
            isUpdate = 1;
        }else
            {
            tv_text_right.setText("编辑");
            isUpdate = 0;
        }

        if (mTabTl.getSelectedTabPosition() == 0)
            EventBus.getDefault().post(new GongyingEvent(isUpdate + ""));
        else
            EventBus.getDefault().post(new QiuGouEvent(isUpdate + ""));
    }

}
