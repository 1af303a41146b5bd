/*
 * Shows a list of news items fetched once from the server, and lets the user open any item in a
 * web view or jump to other screens through a side drawer menu. onCreate inflates the layout and
 * calls initViews. initViews binds the views, attaches the news adapter to the list field that the
 * network callback later fills, wires the click listeners and starts the request last. toGetZiXun
 * posts a JSON search for page 1. When StringUtil.isOk accepts the response, it appends the parsed
 * items to the shared list and refreshes the adapter. The left header button closes the screen and
 * the right one opens the drawer.
 */
package com.app.cx.mihoutao.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.MenuListAdapter;
import com.app.cx.mihoutao.adapter.ZjbrAdapter;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MainIndexBean;
import com.app.cx.mihoutao.intentmanager.MenuManager;
import com.app.cx.mihoutao.model.GQListModel;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 走进猕猴桃
 */
public class ZjbrActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_left_button;
    private ImageView iv_left_buttonimg;
    private TextView tv_text_title;
    private DrawerLayout drawer_layout;
    private ListView lv_listview;
    private RelativeLayout fl_draw;
    private LinearLayout ll_right_button;
    private ListView listView;
    ZjbrAdapter adapter;
    /**
     * Backing list shared by the adapter and the row click handler. It is the same instance passed
     * to ZjbrAdapter, so addAll followed by notifyDataSetChanged is what makes new rows appear.
     */
    List<MainIndexBean.NewslistBean> list = new ArrayList<>();
    MenuListAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zjbr);
        initViews();
    }

    private void initViews() {
        // Records this screen's index in the static MainActivity.menuPosition before any view
        // work.
        MainActivity.menuPosition = 1;

        ll_left_button = findViewById(R.id.ll_left_button);
        iv_left_buttonimg = findViewById(R.id.iv_left_buttonimg);
        tv_text_title = findViewById(R.id.tv_text_title);
        listView = findViewById(R.id.list_view);

        iv_left_buttonimg.setImageResource(R.mipmap.back);
        tv_text_title.setText("走进猕猴桃");
        ll_left_button.setOnClickListener(this);

        drawer_layout = findViewById(R.id.drawer_layout);
        lv_listview = findViewById(R.id.lv_listview);
        fl_draw = findViewById(R.id.fl_draw);
        ll_right_button = findViewById(R.id.ll_right_button);

        // The adapter is attached while the list is still empty, so rows show only after
        // toGetZiXun adds to it.
        adapter = new ZjbrAdapter(this, list);
        listView.setAdapter(adapter);

        // The menu adapter receives null instead of a list, so what it shows is decided inside
        // MenuListAdapter.
        menuAdapter = new MenuListAdapter(this, null);
        lv_listview.setAdapter(menuAdapter);

        ll_right_button.setOnClickListener(this);
        // Drawer menu taps pass the raw row position to MenuManager, which picks the screen to
        // start, so its position order must match the menu adapter's rows.
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //开启对应界面
                MenuManager.getInstance().toActivity(ZjbrActivity.this, position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped item in LoginX5WebViewActivity with its title and a detail URL
                // made from the server base plus the item id; for id 42 the url extra is SERVER_IP
                // + "mobile/NewsDetails?id=42".
                Intent intent = new Intent(ZjbrActivity.this, LoginX5WebViewActivity.class);
                intent.putExtra("title", list.get(position).getTitle());
                intent.putExtra("url", MConstans.SERVER_IP + "mobile/NewsDetails?id=" + list.get(position).getId());
                startActivity(intent);
            }
        });

        // The request runs last so the adapter and listeners exist before any response can arrive.
        toGetZiXun();
    }

    @Override
    public void onClick(View v) {
        // Only the two header buttons register this listener; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.ll_left_button:
                finish();
                break;
            case R.id.ll_right_button:
                // fl_draw is the panel that slides out of drawer_layout.
                drawer_layout.openDrawer(fl_draw);
                break;
        }

    }

    /**
     * Builds a Search request for the first page only, asking for PAGE_SIZE items with an empty
     * keyword and tid and a fixed type number, then posts it as JSON to GET_NEWS.
     */
    private void toGetZiXun() {
        GQListModel gqListModel = new GQListModel();
        gqListModel.setAction("Search");
        gqListModel.setPage("1");
        gqListModel.setPagesize(MConstans.PAGE_SIZE + "");
        GQListModel.ModelBean modelBean = gqListModel.new ModelBean();
        modelBean.setKeyword("");
        modelBean.setTid("");
        modelBean.setTypenumber("10014");
        gqListModel.setModel(modelBean);
        String data = GsonUtil.get().toJson(gqListModel);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(this, data, MConstans.GET_NEWS, new XutilsHttp.XCallBack() {

            @Override
            public void onResponse(String result) {
                // Parsing runs only when StringUtil.isOk accepts the raw result. The expected
                // shape is an object whose result.paggingData is a JSON array of news items.
                if (StringUtil.isOk(ZjbrActivity.this, result, "")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        // A TypeToken keeps the generic element type, so Gson builds NewslistBean
                        // objects and not plain maps.
                        Type type = new TypeToken<List<MainIndexBean.NewslistBean>>() {
                        }.getType();
                        List<MainIndexBean.NewslistBean> zixunlist = GsonUtil.get().fromJson(resultObject.getJSONArray("paggingData").toString(), type);
                        // New items are appended to whatever the list already holds.
                        list.addAll(zixunlist);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A parse error, such as a missing result or paggingData key, is only
                        // printed, and the list stays unchanged because addAll has not run yet.
                        e.printStackTrace();
                    }
                }
            }

            // A failed request leaves the list as it was.
            @Override
            public void onFail(String err) {

            }
        });

    }
}
