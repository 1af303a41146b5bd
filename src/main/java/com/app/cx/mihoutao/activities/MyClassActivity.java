/*
 * Shows the logged-in user's videos as a paged list with pull-to-refresh and load-more. Each
 * request posts a GQListModel with action, page, page size and user id as JSON to MY_KECHENG, and
 * rows from a good reply are appended to the shared list that backs MyClassAdapter. The refresh
 * layout's two callbacks decide whether the list is rebuilt from page 1 or extended, and the reply
 * handler closes whichever animation was started. An empty placeholder replaces the list whenever
 * no rows are held.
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
import com.app.cx.mihoutao.adapter.MyClassAdapter;
import com.app.cx.mihoutao.base.BaseActivity;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MyKechengBean;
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

@ContentView(R.layout.ac_myclass_layout)
public class MyClassActivity extends BaseActivity
{
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.iv_left_buttonimg)
    private ImageView iv_left_buttonimg;

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;

    @ViewInject(R.id.iv_right_buttonImg)
    private ImageView iv_right_buttonImg;

    @ViewInject(R.id.lv_listview)
    private   ListView        lv_listview;

    /**
     * Pages are 1-based; refresh resets to 1 and load-more advances the page before requesting it,
     * stepping back when that page fails or is refused.
     */
    int currentPage = 1;
    MyClassAdapter adapter;
    /**
     * Shared by the adapter and the item click handler, so a click position indexes this list
     * directly.
     */
    List<MyKechengBean.ResultBean.PaggingDataBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        tv_text_title.setText("我的视频");
        iv_left_buttonimg.setImageResource(R.mipmap.back);
        iv_right_buttonImg.setVisibility(View.GONE);


        adapter = new MyClassAdapter(MyClassActivity.this, list);
        lv_listview.setAdapter(adapter);


        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        // The header is attached before the refresh starts so its progress colours show on the
        // first load.
        refreshLayout.startRefresh();

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout)
            {
                // The work is posted to the list view so it runs on the UI thread once the current
                // callback returns.
                lv_listview.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        currentPage = 1;
                        // The list is cleared before the request, so rows from an earlier page
                        // never mix with the new first page.
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        toGetKecheng(true);
                    }
                });
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with pages 1 and 2 loaded, this asks for page 3; a failed
                        // or refused reply sets it back to 2, so the next load-more asks for page
                        // 3 again.
                        currentPage ++;
                        toGetKecheng(false);
                    }
                });
            }
        });

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyClassActivity.this,KeChengDetailsActivity.class);
                // Opens the tapped video's details, passing its tcid under the key "id".
                intent.putExtra("id",list.get(i).getTcid());
                startActivity(intent);
            }
        });
    }

    @Event(value={R.id.ll_fanhui})
    private void toFinish(View v)
    {
        finish();
    }

    /**
     * isrefersh picks how the reply is handled: a refresh never changes currentPage and ends with
     * finishRefreshing, while a load-more may step it back and ends with finishLoadmore.
     */
    private void toGetKecheng(final boolean isrefersh)
    {
        GQListModel model = new GQListModel();
        model.setAction("GetMyPagging");
        model.setPage(currentPage+"");
        // The page number and page size are sent as strings.
        model.setPagesize(MConstans.PAGE_SIZE+"");

        // ModelBean is an inner class, so it is created through the model instance. A user must be
        // logged in, since the uid is read directly.
        GQListModel.ModelBean mm = model.new ModelBean();
        mm.setUserId(UserBeanContext.get().getUid()+"");

        model.setModel(mm);

        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(MyClassActivity.this,
                GsonUtil.get().toJson(model),  MConstans.MY_KECHENG, new XutilsHttp.XCallBack() {
                    @Override
                    public void onResponse(String result)
                    {
                        if (StringUtil.isOk(MyClassActivity.this, result,""))
                        {
                            try
                            {
                                Type type = new TypeToken<MyKechengBean>(){}.getType();
                                MyKechengBean response = GsonUtil.get().fromJson(result, type);
                                // Rows are appended, not replaced; a parse error is only logged
                                // and leaves the list as it was.
                                list.addAll(response.getResult().getPaggingData());
                                adapter.notifyDataSetChanged();

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                    } else if (!isrefersh)
                        currentPage--;

                        // Checked after every reply, so a refresh that returns no rows shows the
                        // empty view and hides the list.
                        if (list == null || list.size()<=0)
                        {
                            rl_empty.setVisibility(View.VISIBLE);
                            lv_listview.setVisibility(View.GONE);
                        }else
                        {
                            lv_listview.setVisibility(View.VISIBLE);
                            rl_empty.setVisibility(View.GONE);
                        }
                        if(isrefersh)
                            refreshLayout.finishRefreshing();
                        else
                            refreshLayout.finishLoadmore();
                }

                @Override
                public void onFail(String msg)
                {
                    // A failed load-more undoes its page step, while a failed refresh keeps page
                    // 1; the visibility of the list is left as it was.
                    if(isrefersh)
                        refreshLayout.finishRefreshing();
                    else {
                        currentPage--;
                        refreshLayout.finishLoadmore();
                    }
                }
            }
        );
    }
}
