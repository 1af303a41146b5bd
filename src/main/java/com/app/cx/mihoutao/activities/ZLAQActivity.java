/*
 * Builds a titled tab screen whose server-fetched child categories come first, followed by two
 * fixed tabs: a ZLZSFragment and a WebFragment that loads the code query page from the server.
 * onCreate registers the activity, injects layout and views through xUtils, sets a transparent
 * status bar on Lollipop and later, and calls initView. initView reads the title and tid extras,
 * starts the request, and sets up the drawer menu. The response callback creates the lists, adds
 * the category tabs, appends the fixed tabs, then creates the adapter and links the tab strip. No
 * tab is selected explicitly, so the pager opens on the first category tab.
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
import com.app.cx.mihoutao.fragment.ZLZSFragment;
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
public class ZLAQActivity extends FragmentActivity {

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

    String tid = "";
    String areacode = "";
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
        // Marks this screen's row in the drawer menu, here as value 5.
        MainActivity.menuPosition = 5;
        title = getIntent().getStringExtra("title");
        // A missing "tid" extra yields null, which is then sent as the typenumber.
        tid  = getIntent().getStringExtra("tid");
        tv_text_title.setText(title);
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        // The request runs asynchronously, so tabs appear only after its callback finishes.
        toGetType();
        menuAdapter = new MenuListAdapter(ZLAQActivity.this,null);
        lv_listview.setAdapter(menuAdapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MenuManager picks the target screen from the clicked row's position.
                MenuManager.getInstance().toActivity(ZLAQActivity.this,position);

            }
        });
    }
    @Event(value={R.id.ll_right_button})
    private void toOpen(View v){
        drawer_layout.openDrawer(fl_draw);
    }
    /**
     * Creates and sets the adapter here, after both lists are complete, so getCount sees every
     * tab. The strip scrolls because the number of tabs depends on the server.
     */
    private void initTab() {
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
        // Scrollable mode keeps tabs at their natural width instead of squeezing a variable number
        // into the screen width.
        mTabTl.setTabMode(XTabLayout.MODE_SCROLLABLE);
        mTabTl.setupWithViewPager(mContentVp);
    }
    /**
     * Only appends, so it must run after the callback creates the lists. For example, with three
     * category tabs, the two fixed tabs land at index 3 and 4.
     */
    private void initContent() {
        tabIndicators.add("质量追溯");
        tabIndicators.add("物品编码库查询");

        tabFragments.add(new ZLZSFragment("10005","质量追溯"));
        // The page address is the server base address followed by the code query path.
        tabFragments.add(new WebFragment(MConstans.SERVER_IP+"mobile/codequery"));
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
                        if(StringUtil.isOk(ZLAQActivity.this, result, "")){
                            try {
                                JSONObject json = new JSONObject(result);
                                //用Gson将result数组解析为分类列表
                                Type listType = new TypeToken<List<TitleTypeBean>>() {}.getType();
                                List<TitleTypeBean> typeList = GsonUtil.get().fromJson(json.getJSONArray("result").toString(), listType);
                                // New lists on every response, so a later response replaces the
                                // tabs rather than adding to them.
                                tabIndicators = new ArrayList<>();
                                tabFragments = new ArrayList<>();
                                for (int i=0;i<typeList.size();i++){
                                    TitleTypeBean bean = typeList.get(i);

                                    // Children are the entries with a non-zero parent id; entries
                                    // with parent id 0 are skipped.
                                    if(bean.getParentId() != 0){
                                        tabIndicators.add(bean.getTypeName());
                                        tabFragments.add(new NewsListFragment(bean.getTid()+"",bean.getTypeName()));
                                    }

                                }
                                // The order is required: the fixed tabs go after the category
                                // tabs, and the adapter is created only once both are in the
                                // lists.
                                initContent();
                                initTab();
                            } catch (Exception e) {
                                // A parse failure is only printed, and the pager keeps no adapter.
                                e.printStackTrace();
                            }
                        }else{
                            StringUtil.failToast(result, ZLAQActivity.this);
                        }
                    }
                    public void onFail(String result) {}//联网失败
                });
    }
    /**
     * Reads the outer lists on each call, so the two lists must stay the same length.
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
