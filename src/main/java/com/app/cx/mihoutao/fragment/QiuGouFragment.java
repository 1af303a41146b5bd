/*
 * Shows the public list of posts of type "2" with audit status "1" in a paged, pull-to-refresh
 * list. Tapping a post opens its detail page in a web view. onActivityCreated sets up the adapter
 * and the refresh layout, and each onResume starts a refresh. A refresh clears the list and loads
 * page 1, and a load-more asks for the next page. toGetList appends each page to the shared list
 * and lowers currentPage when a load-more fails.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.adapter.GongYingAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.bean.MyGongQiuBean;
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

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QiuGouFragment extends Fragment {

    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;

    GongYingAdapter qiugouadapter;

    /**
     * The last page requested, starting at 1; for example, a failed load of page 2 sets it back to
     * 1 so the next load-more asks for 2 again.
     */
    int currentPage = 1;
    /**
     * The adapter's data; refresh clears it and each page is appended, so click positions index
     * straight into it.
     */
    List<MyGongQiuBean> list = new ArrayList<>();
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;


    public QiuGouFragment(String type) {

    }

    public QiuGouFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ac_gongying_layout, null);
        // Fills the @ViewInject fields from the inflated view; lv_listview and refreshLayout are
        // null until this runs.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        qiugouadapter = new GongYingAdapter(getActivity(), list);
        lv_listview.setAdapter(qiugouadapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                intent.putExtra("title", "求购信息");
                // The detail URL is MConstansValues.QGXQ with the post id appended directly.
                intent.putExtra("url", MConstansValues.QGXQ + list.get(position).getId());
                startActivity(intent);
            }
        });
        initRefersh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 every time the fragment comes back into view.
        refreshLayout.startRefresh();
    }

    private void initRefersh() {
        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the list and resets the page inside the delayed runnable, so old
                        // rows stay on screen during the one-second wait.
                        list.clear();
                        currentPage = 1;
                        qiugouadapter.notifyDataSetInvalidated();
                        toGetList(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request; toGetList lowers it again if the load-more
                        // fails.
                        currentPage++;
                        toGetList(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Posts a "GetPagging" request to MY_GQ for currentPage, with MConstans.PAGE_SIZE rows and no
     * user filter. On success it parses result.paggingData into beans and appends them.
     */
    private void toGetList(final boolean isrefersh) {
        GQListModel gqListModel = new GQListModel();
        gqListModel.setAction("GetPagging");
        gqListModel.setPage(currentPage + "");
        gqListModel.setPagesize(MConstans.PAGE_SIZE + "");
        GQListModel.ModelBean modelBean = gqListModel.new ModelBean();
        modelBean.setType("2");
        modelBean.setAuditStatus("1");
        gqListModel.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(gqListModel), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        JSONObject jb = new JSONObject(result).getJSONObject("result");
                        Type type = new TypeToken<List<MyGongQiuBean>>() {
                        }.getType();
                        List<MyGongQiuBean> list_temp = GsonUtil.get().fromJson(jb.getJSONArray("paggingData").toString(), type);
                        list.addAll(list_temp);
                        qiugouadapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure counts as a failed page only for load-more; a refresh
                        // stays at page 1.
                        if (!isrefersh) {
                            currentPage--;
                        }
                    }
                } else if (!isrefersh) {
                    // A page that did not load is asked for again by the next load-more.
                    currentPage--;
                }
                // Shows the empty layout instead of the list whenever no rows are loaded after a
                // response.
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
            public void onFail(String error) {
                // A network failure leaves the list unchanged and only stops the header or footer
                // spinner.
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
