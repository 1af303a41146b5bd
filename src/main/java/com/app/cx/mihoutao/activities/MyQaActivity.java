/*
 * Shows the signed-in user's questions as a paged list with pull-to-refresh and load-more, and
 * opens a chat screen for a tapped row. The refresh layout's callbacks reset or advance
 * currentPage and then call toGetChat. toGetChat posts a GetList request for that page and appends
 * the parsed rows to the list shared with the adapter. Each response then sets the empty view, the
 * page number and the refresh or load-more indicator.
 */
package com.app.cx.mihoutao.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.adapter.MyQaAdapter;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MyQaBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.model.GQListModel;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的提问
 */
@ContentView(R.layout.ac_myqa_layout)
public class MyQaActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;
    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Page index starts at 1. Refresh resets it to 1 and load-more advances it before the request
     * is sent, stepping back when that page fails or is refused.
     */
    int currentPage = 1;
    /**
     * Backing rows for the adapter. This same instance is cleared on refresh and appended to by
     * each response, never replaced, so the adapter always sees the current rows.
     */
    List<MyQaBean.ResultBean> list = new ArrayList<>();
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;
    MyQaAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binds the @ViewInject fields. The view fields are null until this runs, so it must come
        // before the setup below.
        x.view().inject(this);
        tv_text_title.setText("我的提问");
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);
        adapter = new MyQaAdapter(this, list);
        lv_listview.setAdapter(adapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes list directly, so it relies on the adapter showing list
                // in the same order. The expert id is passed as a string, and the expert name
                // becomes the chat screen's title.
                Intent intent = new Intent(MyQaActivity.this, ImActivity.class);
                intent.putExtra("eid", "" + list.get(i).getEid());
                intent.putExtra("title", list.get(i).getExpertName());
                startActivity(intent);
            }
        });

        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);

        // Puts the layout into its refreshing state, so the first page arrives through onRefresh
        // below rather than through a direct call.
        refreshLayout.startRefresh();
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Posting to the list view queues the work on the UI thread, so list and adapter
                // change there after the callback returns.
                lv_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        list.clear();
                        // Tells the list view the old rows are gone before the request goes out.
                        // If this refresh then fails, the list stays empty and the empty view
                        // shows.
                        adapter.notifyDataSetInvalidated();
                        toGetChat(true);
                    }
                });
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before the request. If page 3 fails, the page steps back to 2,
                        // so the next load-more asks for page 3 again.
                        currentPage++;
                        toGetChat(false);
                    }
                });
            }
        });
    }

    @Event(R.id.iv_left_buttonimg)
    private void toFinish(View view) {
        finish();
    }

    /**
     * isrefersh chooses which indicator to stop and whether a failure rolls currentPage back. A
     * refresh never rolls back because it always restarts at 1.
     */
    private void toGetChat(final boolean isrefersh) {
        GQListModel model = new GQListModel();
        model.setAction("GetList");
        model.setPage(currentPage + "");
        model.setPagesize(MConstans.PAGE_SIZE + "");
        GQListModel.ModelBean mb = model.new ModelBean();
        // The page is scoped to the current user's id, read from UserBeanContext.
        mb.setUserId(UserBeanContext.get().getUid() + "");
        model.setModel(mb);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(this, GsonUtil.get().toJson(model), MConstans.IM, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String content) {
                if (StringUtil.isOk(MyQaActivity.this, content, "")) {
                    try {
                        Type typeReview = new TypeToken<MyQaBean>() {
                        }.getType();
                        MyQaBean bean = GsonUtil.get().fromJson(content, typeReview);
                        // Rows are appended, not replaced, so a refresh relies on list having been
                        // cleared beforehand.
                        list.addAll(bean.getResult());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(content, MyQaActivity.this);
                    if (!isrefersh)
                        currentPage--;
                }
                // Runs after either branch, so the empty view matches the list whatever the
                // response was.
                if (list != null && list.size() > 0) {
                    lv_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                } else {
                    lv_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onFail(String content) {
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

}
