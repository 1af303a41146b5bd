/*
 * Shows a paged, pull-to-refresh list of approved supply posts from the server and opens each one
 * in a web view when tapped. Refresh and load-more both wait one second and then call toGetList,
 * which posts a JSON paging request and appends the parsed page to the list that the adapter
 * shares. currentPage is the shared cursor: refresh resets it to 1, and load-more advances it
 * first and steps it back when that page cannot be loaded. Each return to the foreground starts a
 * refresh, so the list is reloaded from page 1.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class GongYingFragment extends Fragment {

    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    GongYingAdapter gongyingadapter;
    /**
     * The 1-based page number sent with the next request.
     */
    int currentPage = 1;
    /**
     * Backs the adapter directly, so each change to it is followed by a notify call on
     * gongyingadapter.
     */
    List<MyGongQiuBean> list = new ArrayList<>();
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;

    public GongYingFragment() {
        super();
    }

    public GongYingFragment(String type) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ac_gongying_layout, null);
        // Fills the @ViewInject fields from the inflated view; they stay null until this runs, and
        // onActivityCreated depends on them.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gongyingadapter = new GongYingAdapter(getActivity(), list);
        lv_listview.setAdapter(gongyingadapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                intent.putExtra("title", "供应信息");
                // The position indexes list directly because this ListView has no header view; the
                // item's id is appended to the detail base URL.
                intent.putExtra("url", MConstansValues.GYXQ + list.get(position).getId());
                startActivity(intent);
            }
        });
        initRefersh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires onRefresh on every resume, the first one included, which is where the first page
        // is loaded.
        refreshLayout.startRefresh();
    }

    private void initRefersh() {
        ProgressLayout progressLayout = new ProgressLayout(getActivity());
        progressLayout.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(progressLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting before the request means the reply's page is appended to an
                        // empty list, starting again from page 1.
                        list.clear();
                        currentPage = 1;
                        gongyingadapter.notifyDataSetInvalidated();
                        toGetList(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advances before the request, and toGetList undoes it if that page fails:
                        // for example, page 3 goes to 4 and then back to 3.
                        currentPage++;
                        toGetList(false);
                    }
                }, 1000);
            }
        });
    }

    private void toGetList(final boolean isrefersh) {
        GQListModel model = new GQListModel();
        // The body is serialized from this model, for example action GetPagging, page "2",
        // pagesize MConstans.PAGE_SIZE, and a nested model with type "1".
        model.setAction("GetPagging");
        model.setPage("" + currentPage);
        model.setPagesize("" + MConstans.PAGE_SIZE);
        GQListModel.ModelBean modelBean = model.new ModelBean();
        modelBean.setType("1");
        modelBean.setAuditStatus("1");//审核通过才可见
        model.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(model), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(getActivity(), result, "")) {
                    //解析
                    try {
                        JSONObject object = new JSONObject(result);

                        // Only result.paggingData is read; a missing key or malformed JSON lands
                        // in the catch, which rolls back a load-more page.
                        JSONObject resultObject = object.getJSONObject("result");
                        Type type = new TypeToken<List<MyGongQiuBean>>() {
                        }.getType();
                        List<MyGongQiuBean> thislist = GsonUtil.get().fromJson(resultObject.getJSONArray("paggingData").toString(), type);
                        list.addAll(thislist);
                        gongyingadapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isrefersh) {
                            currentPage--;
                        }
                    }
                } else if (!isrefersh) {
                    // A page that did not load is asked for again by the next load-more.
                    currentPage--;
                }

                // Shows the empty-state layout instead of the list whenever nothing has been
                // loaded, including after a failed first refresh.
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
            public void onFail(String err) {
                // A failed refresh leaves currentPage at 1, while a failed load-more steps it back
                // so that the same page is requested next time.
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
