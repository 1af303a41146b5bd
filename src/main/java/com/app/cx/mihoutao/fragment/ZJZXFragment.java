/*
 * Loads the question list page by page with the Search action against MConstans.GET_QA. The first
 * load starts from initView, and a refresh is not started again on resume. Refresh and load-more
 * both wait 1000 ms before they reset or advance currentPage and call toGetZiXun. The response is
 * taken apart in two steps: org.json pulls out the result.paggingData array, and Gson turns that
 * array into NewslistBean items, which are added to the list the adapter shows.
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

/**
 * Expert Q&A list with pull-to-refresh, load-more and keyword search. Tapping an item opens its
 * question page in LoginX5WebViewActivity.
 */
public class ZJZXFragment extends Fragment {

    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;
    @ViewInject(R.id.et_keyword)
    EditText et_keyword;
    ZiXunAdapter adapter;
    /**
     * The adapter is given this same instance, so the fragment changes it only in place, with
     * clear and addAll.
     */
    List<MainIndexBean.NewslistBean> list=new ArrayList<>();
    String type="";
    String areacode="";

    public ZJZXFragment() {
    }

    public ZJZXFragment(String type, String areacode) {
        this.type = type;
        this.areacode = areacode;
    }

    /**
     * One-based page number. A refresh resets it to 1, and a load-more raises it and lowers it
     * again on failure.
     */
    int currentPage=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_newslist_layout1,null);
        x.view().inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }
    @Event(R.id.btn_search)
    private void toSearch(View view){
        list.clear();
        adapter.notifyDataSetInvalidated();
        refreshLayout.startRefresh();
    }
    private void initView() {
        adapter=new ZiXunAdapter(getActivity(),list);
        lv_listview.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        // The first load is started once when the view is set up; coming back to this screen does
        // not reload the list.
        refreshLayout.startRefresh();
        refreshLayout.setOverScrollRefreshShow(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshView) {
                // The reset and the request run 1000 ms after the refresh callback fires;
                // load-more uses the same delay.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        toGetZiXun(true);
                    }
                }, 1000);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is raised before toGetZiXun reads it; both failure paths in
                        // toGetZiXun undo the increment.
                        currentPage++;
                        toGetZiXun(false);
                    }
                }, 1000);

            }
        });

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),LoginX5WebViewActivity.class);
                intent.putExtra("title","专家答疑");
                intent.putExtra("url",MConstans.SERVER_IP+"mobile/QuestionDetails?id="+list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a Search request from currentPage and PAGE_SIZE, adds the keyword when there is one,
     * and posts it as JSON. isrefersh decides which animation ends and whether a failure rolls the
     * page back.
     */
    private void toGetZiXun(final boolean isrefersh){
        GQListModel model=new GQListModel();
        model.setAction("Search");
        model.setPage(currentPage+"");
        model.setPagesize(MConstans.PAGE_SIZE+"");
        GQListModel.ModelBean bean=model.new ModelBean();
        // The keyword is trimmed, so a keyword made only of spaces counts as empty. In that case
        // the model is never set on the request, and no keyword is sent.
        if(!StringUtil.isEmpty(et_keyword.getText().toString().trim())) {
            bean.setKeyword(et_keyword.getText().toString().trim());
            model.setModel(bean);
        }
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(model), MConstans.GET_QA, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if(StringUtil.isOk(getActivity(),result,"")){
                    try {
                        // A missing "result" object or "paggingData" array throws JSONException,
                        // which is caught below, so the list keeps its items and a load-more page
                        // is rolled back.
                        JSONObject jsonObject=new JSONObject(result).getJSONObject("result");
                        Type type = new TypeToken<List<MainIndexBean.NewslistBean>>() {}.getType();
                        List<MainIndexBean.NewslistBean>  data=GsonUtil.get().fromJson(jsonObject.getJSONArray("paggingData").toString(),type);
                        // After a refresh the list was already cleared, so it holds only page 1; a
                        // load-more appends the new page behind the items already shown.
                        list.addAll(data);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        if(!isrefersh)
                            currentPage--;
                    }
                }else if(!isrefersh)
                    currentPage--; // a page that did not load is asked for again by the next load-more
                // The empty placeholder replaces the list whenever no items are left after a
                // response, for example after a search with no matches.
                if(list!=null&&list.size()>0){
                    lv_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                }else {
                    lv_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                if(isrefersh)
                    refreshLayout.finishRefreshing();
                else
                    refreshLayout.finishLoadmore();
            }

            @Override
            public void onFail(String error) {
                // On a network failure the visibility of the list and placeholder is not touched;
                // only the animation ends and, for a load-more, the page is rolled back.
                if(isrefersh)
                    refreshLayout.finishRefreshing();
                else {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

}
