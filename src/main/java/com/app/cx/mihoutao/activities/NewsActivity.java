/*
 * Shows a tabbed news screen for one type number passed in by intent, with a side drawer menu.
 * initView reads the title and tid extras and calls toGetType, which asks the server for the type
 * list. On success it adds one NewsListFragment tab per child type, then initContent appends two
 * fixed web-page tabs and gives the pager its adapter. initTab then binds the tab row to the
 * pager. ContentPagerAdapter serves pages and titles from the two parallel lists filled there.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.MenuListAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.TitleTypeBean;
import com.app.cx.mihoutao.fragment.NewsListFragment;
import com.app.cx.mihoutao.fragment.WebFragment;
import com.app.cx.mihoutao.intentmanager.MenuManager;
import com.app.cx.mihoutao.model.DSFWModel;
import com.app.cx.mihoutao.utils.AppManager;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_news_layout)
public class NewsActivity extends FragmentActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.vp_content)
    private ViewPager mContentVp;
    @ViewInject(R.id.tl_tab)
    private XTabLayout mTabTl;
    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @ViewInject(R.id.fl_draw)
    RelativeLayout fl_draw;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;
    /**
     * Drawer menu adapter, built with a null list. Its rows map to screens by position through
     * MenuManager.
     */
    MenuListAdapter menuAdapter;
    /**
     * tabFragments and tabIndicators stay null until a successful type response creates them.
     * Index i in one pairs with index i in the other.
     */
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    private List<String> tabIndicators;
    String tid = "";
    String areacode = "";
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the app-wide AppManager.
        AppManager.getAppManager().addActivity(this);
        x.view().inject(this);
        try {
            // On Lollipop and later, the content is laid out under a transparent status bar. Any
            // exception here is printed and setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                Window window = getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();

    }

    private void initView() {
        // Writes 2 to the static menu position shared through MainActivity whenever this screen
        // opens.
        MainActivity.menuPosition = 2;
        title = getIntent().getStringExtra("title");
        // tid selects which type's children become tabs. It is sent as the typenumber of the
        // request.
        tid = getIntent().getStringExtra("tid");
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        // Tabs are built in the asynchronous response, so the pager has no adapter until that
        // response succeeds.
        toGetType();
        menuAdapter = new MenuListAdapter(this, null);
        lv_listview.setAdapter(menuAdapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position alone chooses the destination screen in MenuManager.
                MenuManager.getInstance().toActivity(NewsActivity.this, i);
            }
        });
    }

    @Event(R.id.iv_left_drawer)
    private void toOpen(View view) {
        drawer_layout.openDrawer(fl_draw);
    }

    private void initTab() {
        mTabTl.setTabMode(XTabLayout.MODE_FIXED);
        // MODE_FIXED lays every tab out across the row without scrolling. Tab labels come from the
        // pager adapter's page titles.
        mTabTl.setupWithViewPager(mContentVp);
    }

    private void initContent() {
        // Appended after the type tabs, so these two always take the last positions. Each is
        // paired with the web page added below it.
        tabIndicators.add("产业分布");
        tabIndicators.add("数据展示");

        tabFragments.add(new WebFragment(MConstans.SERVER_IP + "mobile/IndustryDistribution"));
        tabFragments.add(new WebFragment(MConstans.SERVER_IP + "mobile/IndustryData"));

        // With a limit of 3 and four tabs, every page stays alive. From position 0, pages 1 to 3
        // are retained; from position 3, pages 0 to 2.
        mContentVp.setOffscreenPageLimit(3);
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    @Event(R.id.iv_left_buttonimg)
    private void toFinish(View view) {
        finish();
    }

    private void toGetType() {
        DSFWModel model = new DSFWModel();
        // Asks for the types under tid with the GetByTyepNumber action, posted as JSON to
        // MConstans.GET_TYPE.
        model.setAction("GetByTyepNumber");
        DSFWModel.ModelBean mb = model.new ModelBean();
        mb.setTypenumber(tid);
        model.setModel(mb);
        XutilsHttp.getInstance().upLoadJsonModelToken(this, GsonUtil.get().toJson(model), MConstans.GET_TYPE, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String content) {
                if (StringUtil.isOk(NewsActivity.this, content, "")) {
                    try {
                        JSONObject object = new JSONObject(content);
                        Type typeReview = new TypeToken<List<TitleTypeBean>>() {
                        }.getType();
                        // Only the result array is handed to Gson, which parses it as a list of
                        // TitleTypeBean.
                        List<TitleTypeBean> result = GsonUtil.get().fromJson(object.getJSONArray("result").toString(), typeReview);
                        // Each response creates fresh lists. With three results, one of them with
                        // parentId 0, two news tabs are made; adding the two web tabs gives the
                        // pager four.
                        tabIndicators = new ArrayList<>();
                        tabFragments = new ArrayList<>();
                        for (int index = 0; index < result.size(); index++) {
                            TitleTypeBean bean = result.get(index);
                            // top-level types (parentId 0) get no tab of their own
                            if (bean.getParentId() != 0) {
                                tabIndicators.add(bean.getTypeName());
                                NewsListFragment fragment = new NewsListFragment(bean.getTid() + "", bean.getTypeName());
                                tabFragments.add(fragment);
                            }
                        }
                        // initContent runs first, so the pager already has its adapter when
                        // initTab binds the tab row to it.
                        initContent();
                        initTab();
                    } catch (Exception e) {
                        // Any parse failure is printed, and no tabs appear.
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(content, NewsActivity.this);
                }
            }

            @Override
            public void onFail(String content) {
            }
        });
    }


    /**
     * Count and titles come from tabIndicators and pages from tabFragments. The two lists match in
     * length because they are always filled in pairs.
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
