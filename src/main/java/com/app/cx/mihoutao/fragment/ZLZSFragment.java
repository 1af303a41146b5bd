/*
 * Shows a paged grid of news items that the server returns for one type id and an optional area
 * code, with pull-to-refresh and load-more. initView builds the adapter over the shared list, sets
 * up the refresh header and starts a refresh. Each refresh resets currentPage to 1 and clears the
 * list, and each load-more raises currentPage; both call toGetZiXun after a one-second delay.
 * toGetZiXun posts a JSON request, appends the parsed "paggingData" array, switches between the
 * grid and the empty view, and stops the matching animation. The two-argument constructor also
 * stores type and areacode as arguments, which onActivityCreated reads back before the first load.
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.adapter.ZiXunAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MainIndexBean;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZLZSFragment extends Fragment {
    @ViewInject(R.id.gv_gridview)
    GridView gv_gridview;
    ZiXunAdapter zszsAdapter;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list instance, so every clear or addAll here must be followed by
     * a notify call for the grid to match.
     */
    List<MainIndexBean.NewslistBean> list = new ArrayList<>();
    /**
     * Sent as the Tid of every request.
     */
    String type = "";

    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;

    /**
     * Sent only when non-empty, and also passed as the title of the detail page.
     */
    String areacode = "";
/**
 * One-based page number of the last page asked for; a failed load-more lowers it again, so after
 * page 3 fails it returns to 2 and the next load-more asks for page 3 again.
 */
int currentPage = 1;
    public ZLZSFragment() {
    }

    public ZLZSFragment(String type, String areacode) {
        this.type = type;
        this.areacode = areacode;
        // Also kept as arguments, which the system hands back to a fragment that it re-creates
        // through the empty constructor.
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("areacode", areacode);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_zlzs_layout, null);
        // Fills the @ViewInject fields and binds the @Event method, so it must run before initView
        // touches gv_gridview or refreshLayout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments take priority over the field values; with no arguments the fields keep their
        // empty defaults.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            areacode = getArguments().getString("areacode");
        }
        initView();
    }

    @Event(R.id.rl_search)
    private void toSearch(View view) {
        list.clear();
        zszsAdapter.notifyDataSetInvalidated();
        refreshLayout.startRefresh();
    }
    private void initView() {
        zszsAdapter = new ZiXunAdapter(getActivity(), list);
        gv_gridview.setAdapter(zszsAdapter);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        //允许触发刷新动画
        refreshLayout.setFloatRefresh(true);
        refreshLayout.startRefresh();
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The clear happens inside the delayed run, so the old items stay on screen during
                // the one-second wait.
                gv_gridview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is reset and the list emptied before the request, so page 1 is
                        // appended to an empty list instead of after stale items.
                        currentPage = 1;
                        list.clear();
                        zszsAdapter.notifyDataSetInvalidated();
                        //参数是否是刷新
                        toGetZiXun(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                gv_gridview.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Raised before the request, so after a refresh has loaded page 1 the
                        // first load-more asks for page 2.
                        currentPage++;
                        toGetZiXun(false);

                    }
                }, 1000);
            }
        });
        gv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                intent.putExtra("title", areacode);
                // The position indexes the same list the adapter shows, and the item id is added
                // to the server address as a query value.
                intent.putExtra("url", MConstans.SERVER_IP + "mobile/tracepage?id=" + list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * isrefersh picks which animation to finish and whether a failure gives back the page that
     * load-more took.
     */
    private void toGetZiXun(final boolean isrefersh) {
        GQListModel model = new GQListModel();
        model.setAction("view");
        model.setPage(currentPage+"");
        model.setPagesize(MConstans.PAGE_SIZE+"");
        GQListModel.ModelBean modelBean = model.new ModelBean();
        // The area code field is left unset when empty, rather than set to an empty value.
        if (!StringUtil.isEmpty(areacode))
            modelBean.setAreaCode(areacode);
        modelBean.setTid(type);
        model.setModel(modelBean);
        String json = GsonUtil.get().toJson(model);

        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), json, MConstans.GET_PRODUCTS, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String res) {
                // Only a response that StringUtil.isOk accepts is parsed; any other response goes
                // to the rollback branch below.
                if (StringUtil.isOk(getActivity(), res, "")) {

                    try {
                        JSONObject object = new JSONObject(res);
                        // A missing "result" object or "paggingData" array throws here and ends in
                        // the catch block.
                        JSONObject resultObject = object.getJSONObject("result");
                        String newslist = resultObject.getJSONArray("paggingData").toString();

                        Type type = new TypeToken<List<MainIndexBean.NewslistBean>>() {
                        }.getType();
                        List<MainIndexBean.NewslistBean> mlist = GsonUtil.get().fromJson(newslist, type);
                        // Pages build up in the list; only a refresh empties it first.
                        list.addAll(mlist);
                        zszsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                        e.printStackTrace();
                        // A page that could not be parsed is given back the same way as a rejected
                        // response.
                        if (!isrefersh) {
                            currentPage--;
                        }
                    }
                } else if (!isrefersh) {
                    // A page that did not load is asked for again by the next load-more.
                    currentPage--;
                }
                // The choice is made from the whole list, so a load-more that returns no items
                // still leaves the earlier pages shown.
                if (list != null && list.size() > 0) {
                    gv_gridview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                } else {
                    gv_gridview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }

            }

            @Override
            public void onFail(String res) {
                // On failure the list and visibility stay as they were; the animation is stopped,
                // and a failed load-more takes its page back.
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
