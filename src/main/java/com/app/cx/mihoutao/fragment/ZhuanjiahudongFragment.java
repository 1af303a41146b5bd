/*
 * Lists experts found by the keyword typed in et_keyword, with pull-to-refresh and load-more
 * switched off. initView wires the adapter over the shared list, sets up the refresh header and
 * starts a refresh. Each refresh empties the list and calls toGetZJ, which sends the keyword,
 * appends the parsed "result" array and switches between the list and the empty view. Tapping an
 * item opens a chat screen for that expert when a user is present in UserBeanContext; otherwise it
 * opens a member web page and shows a not-logged-in toast.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.ImActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.adapter.ZhuanjiahudongAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.bean.ZJBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.model.GQModel;
import com.app.cx.mihoutao.utils.GsonUtil;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.Toast;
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

public class ZhuanjiahudongFragment extends Fragment {
    ZhuanjiahudongAdapter adapter;
    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    @ViewInject(R.id.et_keyword)
    EditText et_keyword;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * The adapter holds this same instance, so every change here must be followed by a notify
     * call.
     */
    List<ZJBean> list = new ArrayList<>();
    String type = "";

    String areacode = "";
    int currentPage = 1;

    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;

    public ZhuanjiahudongFragment() {
    }

    public ZhuanjiahudongFragment(String type, String areacode) {
        this.type = type;
        this.areacode = areacode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_zhuanjiahudong_layout, null);
        // Fills the @ViewInject fields and binds toSearch, so it must come before initView uses
        // the views.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    @Event(R.id.rl_search)
    private void toSearch(View view) {
        // Clears the shown items and starts the refresh animation; the keyword in et_keyword is
        // only read later, when toGetZJ builds the request.
        list.clear();
        adapter.notifyDataSetInvalidated();
        refreshLayout.startRefresh();
    }

    private void initView() {

        adapter = new ZhuanjiahudongAdapter(getActivity(), list);
        lv_listview.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        //允许触发刷新动画
        refreshLayout.setFloatRefresh(true);
        refreshLayout.startRefresh();
        // With load-more switched off, each search reloads the whole result instead of adding
        // pages.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Posted to the list view, so the clear and the request run on the UI thread after
                // the current gesture handling has finished.
                lv_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before the request so the new results do not follow
                        // the previous search's items.
                        currentPage = 1;
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        //参数是否是刷新
                        toGetZJ(true);
                    }
                });
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage++;
                        toGetZJ(false);
                    }
                });
            }
        });
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no user in context, the tap leads to the member index page with a fixed
                // title instead of the chat screen.
                if (null == UserBeanContext.get()) {
                    Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                    intent.putExtra("url", MConstansValues.MEMBER_INDEX);
                    intent.putExtra("title", "农资商城");
                    startActivity(intent);
                    Toast.show(getActivity(), getActivity().getResources().getString(R.string.unlogin), Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent(getActivity(), ImActivity.class);
                    // The chat screen gets the expert id as a string and uses the expert name as
                    // its title.
                    intent.putExtra("eid", list.get(position).getId() + "");
                    intent.putExtra("title", list.get(position).getName());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only the keyword goes into the request; isrefersh only decides which animation gets
     * finished.
     */
    private void toGetZJ(final boolean isrefersh) {
        GQModel model = new GQModel();
        model.setAction("GetList");
        GQModel.ModelBean modelBean = model.new ModelBean();
        // An empty box sends an empty name.
        modelBean.setName(et_keyword.getText().toString());
        model.setModel(modelBean);
        String json = GsonUtil.get().toJson(model);

        XutilsHttp.getInstance().upLoadJsonModelToken(getActivity(), json, MConstans.GET_ZJ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String res) {
                if (StringUtil.isOk(getActivity(), res, "")) {
                    try {
                        JSONObject object = new JSONObject(res);
                        Type type = new TypeToken<List<ZJBean>>() {
                        }.getType();
                        // Expects a top-level "result" array; a parse failure is only printed, and
                        // the list keeps whatever it held, which after a refresh is empty.
                        List<ZJBean> mlist = GsonUtil.get().fromJson(object.getJSONArray("result").toString(), type);
                        list.addAll(mlist);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
                // An empty or unparsed result shows the empty view in place of the list.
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
            public void onFail(String res) {
                // On failure the list and the visibility are left as they were, and only the
                // running animation is stopped.
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }
}
