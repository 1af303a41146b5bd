/*
 * Lists news items for one category and an optional area, with keyword search, pull-to-refresh and
 * paging. A tapped item opens in a web view. type and areacode come from the two-argument
 * constructor and are read back from the arguments in onActivityCreated. initView then wires the
 * adapter and the refresh layout and starts the first load. Refresh and search both clear the list
 * and fetch page 1, and load-more fetches the next page. toGetZiXun appends each page, and lowers
 * currentPage if a load-more fails.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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

public class NewsListFragment extends Fragment {


    @ViewInject(R.id.et_keyword)
    EditText et_keyword;

    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;

    ZiXunAdapter adapter;
    /**
     * The adapter's data; positions in item clicks index directly into it.
     */
    List<MainIndexBean.NewslistBean> list = new ArrayList<>();
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;
    /**
     * Sent as the category id (Tid) in every search.
     */
    String type = "";
    /**
     * Added to the query only when non-empty, and also used as the title of the detail screen.
     */
    String areacode = "";
    /**
     * The last page requested, starting at 1; load-more raises it first and a failed load-more
     * lowers it again.
     */
    int currentPage = 1;

    public NewsListFragment() {
    }

    public NewsListFragment(String type, String areacode) {
        this.type = type;
        this.areacode = areacode;
        // Also kept as arguments, which the system hands back to a fragment that it re-creates
        // through the empty constructor.
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("areacode", areacode);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_newslist_layout1, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Values from the arguments replace the fields, so a re-created fragment keeps its
        // category and area; with no arguments both stay "".
        if (getArguments() != null) {
            type = getArguments().getString("type");
            areacode = getArguments().getString("areacode");
        }
        initView();
    }


    @Event(R.id.btn_search)
    private void toSearch(View v) {
        // Empties the list at once, then runs the normal delayed refresh, which reads the keyword
        // from et_keyword when it builds the request.
        list.clear();
        adapter.notifyDataSetInvalidated();
        refreshLayout.startRefresh();

    }


    private void initView() {
        adapter = new ZiXunAdapter(getActivity(), list);
        lv_listview.setAdapter(adapter);
        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.startRefresh();
        refreshLayout.setOverScrollRefreshShow(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page is reset before toGetZiXun reads it, so every refresh starts at
                        // page 1.
                        currentPage = 1;
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        toGetZiXun(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request; a failed load-more lowers it so the same page
                        // is asked for next time.
                        currentPage++;
                        toGetZiXun(false);
                    }
                }, 1000);
            }
        });
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                // The detail screen is titled with the area code, and its URL is SERVER_IP +
                // "mobile/NewsDetails?id=" + the item's id.
                intent.putExtra("title", areacode);
                intent.putExtra("url", MConstans.SERVER_IP + "mobile/NewsDetails" + "?id=" + list.get(position).getId());
                startActivity(intent);

            }
        });
    }

    /**
     * Posts a "Search" request to GET_NEWS for currentPage with MConstans.PAGE_SIZE rows, and
     * parses result.paggingData into news beans appended to the list. A refresh that fails keeps
     * page 1; a failed load-more lowers currentPage.
     */
    private void toGetZiXun(final boolean isrefresh) {
        GQListModel gqListModel = new GQListModel();
        gqListModel.setAction("Search");
        gqListModel.setPage(currentPage + "");
        gqListModel.setPagesize(MConstans.PAGE_SIZE + "");
        GQListModel.ModelBean modelBean = gqListModel.new ModelBean();
        if (!StringUtil.isEmpty(areacode)) {
            modelBean.setAreaCode(areacode);
        }
        // The keyword is trimmed and sent even when empty.
        modelBean.setKeyword(et_keyword.getText().toString().trim());
        modelBean.setTid(type);
        gqListModel.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(gqListModel), MConstans.GET_NEWS, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        JSONObject jb = new JSONObject(result).getJSONObject("result");
                        Type type = new TypeToken<List<MainIndexBean.NewslistBean>>() {
                        }.getType();
                        List<MainIndexBean.NewslistBean> list_temp = GsonUtil.get().fromJson(jb.getJSONArray("paggingData").toString(), type);
                        list.addAll(list_temp);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure during a load-more is counted as a failed page.
                        if (!isrefresh) {
                            currentPage--;
                        }
                    }
                } else if (!isrefresh) {
                    // A page that did not load is asked for again by the next load-more.
                    currentPage--;
                }

                // The empty layout replaces the list whenever it holds no rows after a response.
                if (list != null && list.size() > 0) {
                    lv_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                } else {
                    lv_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }

                if (isrefresh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onFail(String error) {
                // On a network failure, only the spinner is stopped; the list and the empty view
                // stay as they were.
                if (isrefresh) {
                    refreshLayout.finishRefreshing();
                } else {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }
}
