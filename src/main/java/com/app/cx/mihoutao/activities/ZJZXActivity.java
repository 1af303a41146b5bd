/*
 * Builds a titled screen whose pages are two fixed tabs followed by one tab per child category
 * fetched from the server, with a side drawer menu for moving to other screens. onCreate registers
 * the activity with AppManager, lets xUtils inject the layout and views, and makes the status bar
 * transparent on Lollipop and later. It then calls initView, which reads the title, tid and type
 * extras and starts toGetType. When the response arrives, the callback fills tabIndicators and
 * tabFragments, attaches ContentPagerAdapter, links the tab strip and selects tab number type.
 * Until that callback runs, both lists are null and the pager has no adapter.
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
import com.app.cx.mihoutao.fragment.VideoListFragment;
import com.app.cx.mihoutao.fragment.ZhuanjiahudongFragment;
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

/**
 * xUtils sets this layout during x.view().inject(this), so no setContentView call is needed.
 */
@ContentView(R.layout.ac_news_layout)
public class ZJZXActivity extends FragmentActivity {
  
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.vp_content)
    private ViewPager mContentVp;
    @ViewInject(R.id.tl_tab)
    private XTabLayout mTabTl;
    
    //Tab的标题
    private List<String> tabIndicators;
    //Fragment页面
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;

    /**
     * Category number sent to the server as typenumber; replaced by the "tid" extra in initView.
     */
    String tid = "";
    /**
     * Index of the tab selected once the tabs are built; 0 when the "type" extra is absent.
     */
    int type = 0;
    String title = "";

    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @ViewInject(R.id.fl_draw)
    RelativeLayout fl_draw;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;
    MenuListAdapter menuAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        x.view().inject(this);
        try {
            // setStatusBarColor exists only from API 21, so older devices keep the default bar;
            // the layout flags let content draw under the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        // A shared static value that marks this screen's row in the drawer menu.
        MainActivity.menuPosition = 3;
        // getStringExtra returns null for a missing extra, so title and tid can end up null rather
        // than the "" defaults.
        title = getIntent().getStringExtra("title");
        tid  = getIntent().getStringExtra("tid");
        type  = getIntent().getIntExtra("type",0);
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        // The request is asynchronous, so the pager and tabs are filled later in the callback, not
        // before this method returns.
        toGetType();
        menuAdapter = new MenuListAdapter(ZJZXActivity.this,null);
        lv_listview.setAdapter(menuAdapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's position is passed to MenuManager, which picks the screen to
                // open.
                MenuManager.getInstance().toActivity(ZJZXActivity.this,position);

            }
        });
    }

    @Event(value={R.id.ll_right_button})
    private void toOpen(View v){
        drawer_layout.openDrawer(fl_draw);
    }
    /**
     * Runs only after the pager has its adapter, so the tab strip can read the page titles from
     * it.
     */
    private void initTab() {
        mTabTl.setTabMode(XTabLayout.MODE_FIXED);
        mTabTl.setupWithViewPager(mContentVp);
    }
      /**
       * Recreates both lists on each call, so the two fixed tabs always sit at index 0 and 1 and
       * server categories start at index 2.
       */
      private void initContent() {
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        tabIndicators.add("视频课件");
        tabFragments.add(new VideoListFragment());
        tabIndicators.add("专家互动");
        tabFragments.add(new ZhuanjiahudongFragment());

    }
    @Event(value={R.id.ll_left_button})
    private void toFinish(View v){
        finish();
    }
    /**
     * 获取子分类并生成对应的tab页面
     */
    private void toGetType(){
        DSFWModel model = new DSFWModel();
        model.setAction("GetByTyepNumber");
        DSFWModel.ModelBean modelBean = model.new ModelBean();
        modelBean.setTypenumber(tid);
        model.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelToken(this, GsonUtil.get().toJson(model),
                MConstans.GET_TYPE, new XutilsHttp.XCallBack() {
                    public void onResponse(String result) {
                        // StringUtil.isOk decides whether the response counts as success;
                        // otherwise the raw result is passed to failToast.
                        if(StringUtil.isOk(ZJZXActivity.this, result, "")){
                            try {
                                JSONObject json = new JSONObject(result);
                                //用Gson将result数组解析为分类列表
                                Type listType = new TypeToken<List<TitleTypeBean>>() {}.getType();
                                List<TitleTypeBean> typeList = GsonUtil.get().fromJson(json.getJSONArray("result").toString(), listType);
                                initContent();
                                for (int i=0;i<typeList.size();i++){
                                    TitleTypeBean bean = typeList.get(i);

                                    // Entries whose parent id is 0 get no tab. For example, parent
                                    // ids 0, 5 and 5 add two tabs, giving four in total.
                                    if(bean.getParentId() != 0){
                                        tabIndicators.add(bean.getTypeName());
                                        // The numeric tid becomes a String by concatenating it
                                        // with "".
                                        tabFragments.add(new NewsListFragment(bean.getTid()+"",bean.getTypeName()));
                                    }

                                }
                                contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
                                mContentVp.setAdapter(contentAdapter);
                                initTab();
                                // For example, a type of 1 opens on the second fixed tab, and a
                                // type of 2 opens on the first server category.
                                mTabTl.getTabAt(type).select();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            StringUtil.failToast(result, ZJZXActivity.this);
                        }
                    }
                    public void onFail(String result) {}//联网失败
                });
    }
    /**
     * Each call reads the outer lists directly, so tabFragments and tabIndicators must have the
     * same length and be filled before the adapter is set.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) { super(fm); }
        
        @Override
        public Fragment getItem(int position) { return tabFragments.get(position); }

        @Override
        public int getCount() { return tabIndicators.size(); }
        
        @Override
        public CharSequence getPageTitle(int position) { return tabIndicators.get(position); }
    }
}
