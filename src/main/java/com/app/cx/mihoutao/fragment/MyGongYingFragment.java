/*
 * Lists the current user's own entries of one type in a pull-to-refresh, paged list, and lets them
 * be deleted in a multi-select mode. Refresh and load-more callbacks from TwinklingRefreshLayout
 * wait one second, then either reset or advance currentPage and call toGetList. That method posts
 * a paging request to MY_GQ and appends the returned page to the shared list that the adapter
 * renders. Every onResume starts a refresh. A GongyingEvent from EventBus switches checkbox mode
 * on or off. The delete button asks for confirmation, then toDel posts the checked ids and removes
 * those beans locally on success. EventBus registration happens in onCreateView and is undone in
 * onDestroy.
 */
package com.app.cx.mihoutao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.AddGongYingActivity;
import com.app.cx.mihoutao.adapter.GongYingAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.MyGongQiuBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.event.GongyingEvent;
import com.app.cx.mihoutao.model.MygqListModel;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyGongYingFragment extends Fragment {

    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_bottom)
    RelativeLayout rl_bottom;
    @ViewInject(R.id.cb_checkall)
    CheckBox cb_checkall;
    /**
     * Created in onActivityCreated over the same list instance, so every mutation of list plus a
     * notify call updates the view; list must not be reassigned.
     */
    GongYingAdapter adapter;
    /**
     * One-based. It is raised before a load-more fetch and lowered back when that fetch fails, so
     * it names the last page held.
     */
    int currentPage = 1;
    List<MyGongQiuBean> list = new ArrayList<>();
    /**
     * Sent as the model type and parsed with Integer.parseInt on item click, so it must be a
     * numeric string; "1" is kept when the no-argument constructor is used.
     */
    String type = "1";

    public MyGongYingFragment(String type) {
        this.type = type;
    }

    public MyGongYingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_mygongyinglist_layout, null);
        x.view().inject(this, view);
        // The check keeps a recreated view from registering the same instance twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new GongYingAdapter(getActivity(), list);
        lv_listview.setAdapter(adapter);

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AddGongYingActivity.class);
                intent.putExtra("title", "供应管理");
                intent.putExtra("type", Integer.parseInt(type));
                // Position i indexes list directly because the adapter is backed by it and no
                // header rows are added.
                intent.putExtra("bean", list.get(i));
                startActivity(intent);
            }
        });
        // This also fires when toRefersh calls setChecked(false), but only if the box was checked,
        // since the listener runs on a state change alone.
        cb_checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    adapter.checkAll(true);
                } else {
                    adapter.checkAll(false);
                }
            }
        });
        initRefersh();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads from page 1 and drops any paged-in rows.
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
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before resetting the page makes a refresh replace the rows
                        // instead of appending a second copy of page 1.
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        currentPage = 1;
                        toGetList(true);
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before the fetch; toGetList rolls it back on a parse error, a
                        // rejected result or a network failure.
                        currentPage++;
                        toGetList(false);
                    }
                }, 1000);

            }
        });
    }

    @Event({R.id.bt_del})
    private void toDelData(View view) {
        // checkData holds the beans currently ticked in the adapter; with none ticked, only a
        // toast appears and no request is sent.
        if (adapter.checkData.size() > 0) {
            new AlertDialog.Builder(getActivity()).setTitle("提示！").setMessage("确定要删除吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toDel();
                }
            }).create().show();

        } else {
            Toast.show(getActivity(), "请先选择", Toast.LENGTH_LONG);
        }
    }

    /**
     * isrefersh picks which indicator to finish and whether a failure rolls currentPage back; a
     * refresh always stays on page 1.
     */
    private void toGetList(final boolean isrefersh) {

        MygqListModel model = new MygqListModel();
        model.setAction("GetMyPagging");
        model.setPage(currentPage + "");
        model.setPagesize(MConstans.PAGE_SIZE + "");
        MygqListModel.ModelBean bean = model.new ModelBean();
        bean.setType(type);
        // Dereferences the user without a check, so a user must be held in UserBeanContext
        // whenever a refresh or load-more runs.
        bean.setCreateUser(UserBeanContext.get().getUid() + "");
        model.setModel(bean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(model), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        // The expected response shape is {"result":{"paggingData":[...]}}; a
                        // missing key throws and lands in the catch below.
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("result");

                        // The anonymous TypeToken subclass keeps the generic element type that
                        // Gson needs to build MyGongQiuBean objects.
                        Type listType = new TypeToken<List<MyGongQiuBean>>() {
                        }.getType();
                        List<MyGongQiuBean> pageList = GsonUtil.get().fromJson(jsonObject.getJSONArray("paggingData").toString(), listType);
                        // An empty page adds nothing but is still counted, so currentPage stays
                        // advanced.
                        list.addAll(pageList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isrefersh)
                            currentPage--;
                    }
                } else if (!isrefersh)
                    currentPage--; // a page that did not load is asked for again by the next load-more
                // Visibility is decided from the whole accumulated list, not the page just loaded.
                if (list != null && list.size() > 0) {
                    lv_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                } else {
                    lv_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                // Finishing the matching kind stops the indicator that started this fetch;
                // finishing the other one would leave it spinning.
                if (isrefersh)
                    refreshLayout.finishRefreshing();
                else
                    refreshLayout.finishLoadmore();
            }

            @Override
            public void onFail(String msg) {
                if (isrefersh)
                    refreshLayout.finishRefreshing();
                else {
                    // For example, a load-more for page 3 that fails sets currentPage back to 2,
                    // so the next load-more requests page 3 again.
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    private void toDel() {
        // Builds {"action":"delete","conditions":[{"type":"id","value":id},...]} with one
        // condition per checked bean, in checkData order.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "delete");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < adapter.checkData.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("type", "id");
                object.put("value", adapter.checkData.get(i).getId());
                jsonArray.put(object);
            }
            jsonObject.put("conditions", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), jsonObject.toString(), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // Local rows change only on a successful result; on a rejected result or onFail
                // the list and the ticks stay as they were.
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        // Each call removes the first element equal to the checked bean; then
                        // checkData is emptied, so a later delete sends none of these ids again.
                        for (int i = 0; i < adapter.checkData.size(); i++) {
                            list.remove(adapter.checkData.get(i));
                        }
                        adapter.checkData.clear();
                        adapter.notifyDataSetChanged();
                        // Only the empty case switches views here; a non-empty list already has
                        // the list view showing.
                        if (list.size() == 0) {
                            lv_listview.setVisibility(View.GONE);
                            rl_empty.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(String msg) {

            }
        });


    }

    /**
     * Delivered on the main thread, so it can touch views directly. The message "1" enters select
     * mode with the bottom bar shown and check-all cleared; any other message leaves it and
     * unticks every item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toRefersh(GongyingEvent event) {
        if (event.getMessage().equals("1")) {
            adapter.showBox(true);
            rl_bottom.setVisibility(View.VISIBLE);
            cb_checkall.setChecked(false);
        } else {
            adapter.showBox(false);
            rl_bottom.setVisibility(View.GONE);
            adapter.checkAll(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreateView, so no events reach this instance
        // once it is destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
