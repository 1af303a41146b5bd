/*
 * Shows the current user's own posts of one type in a paged, pull-to-refresh list and lets the
 * user delete the ones they check. The refresh layout drives paging: a refresh clears the list and
 * loads page 1, and a load-more asks for the next page. toGetList appends each page to the list
 * the adapter displays, and rolls currentPage back when a load-more fails. A QiuGouEvent from
 * EventBus switches between browsing and a selection mode, which shows the checkboxes, the
 * select-all box and the bottom bar. toDelData asks for confirmation, then toDel sends the checked
 * ids and removes those items locally once the server accepts.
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
import com.app.cx.mihoutao.event.QiuGouEvent;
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

public class MyQiuGouFragment extends Fragment {
    @ViewInject(R.id.lv_listview)
    private ListView lv_listview;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;


    /**
     * Sent as the post type in every query and passed as an int to the edit screen, so it must
     * hold digits, or Integer.parseInt throws on a tap. It stays "2" unless the one-argument
     * constructor sets it, because it is not stored in the arguments.
     */
    String type = "2";
    GongYingAdapter adapter;
    /**
     * Shared with the adapter as its data. A refresh clears it and each loaded page is appended,
     * so a click position indexes straight into it.
     */
    List<MyGongQiuBean> list = new ArrayList<>();
    /**
     * The 1-based number of the last page requested. Load-more raises it before the request and
     * lowers it on failure, so a failed page 3 leaves it at 2 and the next load-more asks for 3
     * again.
     */
    int currentPage = 1;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;

    @ViewInject(R.id.rl_bottom)
    RelativeLayout rl_bottom;


    @ViewInject(R.id.cb_checkall)
    CheckBox cb_checkall;

    public MyQiuGouFragment(String type) {
        this.type = type;
    }

    public MyQiuGouFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_mygongyinglist_layout, null);
        // Fills the @ViewInject fields and binds @Event methods such as toDelData to the inflated
        // view; no field may be used before this runs.
        x.view().inject(this, view);

        // The guard keeps a re-created view from registering the fragment twice, which EventBus
        // refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in a field initializer because lv_listview only exists once
        // onCreateView has injected it.
        adapter = new GongYingAdapter(getActivity(), list);
        lv_listview.setAdapter(adapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AddGongYingActivity.class);
                intent.putExtra("title", "求购管理");
                // type is parsed at tap time; the bean itself goes in as an extra, so the edit
                // screen receives the tapped post.
                intent.putExtra("type", Integer.parseInt(type));
                intent.putExtra("bean", list.get(position));
                startActivity(intent);
            }
        });

        // Forwards both states to the adapter, so unticking select-all also unchecks every row.
        cb_checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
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
        // Each return to this screen reloads from page 1, so the list matches the server after the
        // edit screen closes.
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
                // The clear happens inside the delayed runnable, so the old rows stay visible
                // during the one-second wait. Page is reset before toGetList reads it.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        currentPage = 1;
                        toGetList(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request; toGetList lowers it again if this load-more
                        // fails.
                        currentPage++;
                        toGetList(false);
                    }
                }, 1000);
            }
        });
    }

    @Event(R.id.bt_del)
    private void toDelData(View view) {
        // checkData holds the items ticked in the adapter; with none ticked, only a toast is shown
        // and no request is made.
        if (adapter.checkData.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示！").setMessage("确定要删除吗？").
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion starts only from the dialog's confirm button; cancel just closes
                    // the dialog.
                    toDel();
                }
            }).create().show();
        } else {
            Toast.show(getActivity(), "请先选择", Toast.LENGTH_LONG);
        }
    }

    /**
     * Asks MY_GQ for page currentPage of the logged-in user's posts of this type, with
     * MConstans.PAGE_SIZE rows per page. On success it parses result.paggingData into beans and
     * appends them. On any failure of a load-more it lowers currentPage; a refresh keeps page 1.
     */
    private void toGetList(final boolean isrefersh) {
        MygqListModel model = new MygqListModel();
        model.setAction("GetMyPagging");
        model.setPage(currentPage + "");
        model.setPagesize(MConstans.PAGE_SIZE + "");
        MygqListModel.ModelBean modelBean = model.new ModelBean();
        modelBean.setType(type);
        modelBean.setCreateUser(UserBeanContext.get().getUid() + "");
        model.setModel(modelBean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(model), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // A response accepted by StringUtil.isOk but missing result or paggingData throws
                // and lands in the catch, which is treated like a failed load.
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        JSONObject jb = new JSONObject(result).getJSONObject("result");
                        Type type = new TypeToken<List<MyGongQiuBean>>() {
                        }.getType();
                        List<MyGongQiuBean> list_temp = GsonUtil.get().fromJson(jb.getJSONArray("paggingData").toString(), type);
                        list.addAll(list_temp);
                        adapter.notifyDataSetChanged();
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

                // The empty layout replaces the list whenever nothing is loaded, including after a
                // refresh that brought no rows.
                if (list != null && list.size() > 0) {
                    lv_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                } else {
                    lv_listview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                // The layout must be told which of its two actions ended, or its header or footer
                // keeps spinning.
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onFail(String error) {
                // A network failure leaves the list and the empty view as they were and only ends
                // the spinner.
                if (isrefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }

            }
        });

    }


    /**
     * Builds {"action":"delete","conditions":[...]} with one {"type":"id","value":id} entry per
     * checked item. If building the JSON fails, the request is still sent with whatever was put so
     * far.
     */
    private void toDel() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "delete");
            JSONArray ja = new JSONArray();
            for (int i = 0; i < adapter.checkData.size(); i++) {
                JSONObject jb = new JSONObject();
                jb.put("type", "id");
                jb.put("value", adapter.checkData.get(i).getId());
                ja.put(jb);
            }
            jo.put("conditions", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), jo.toString(), MConstans.MY_GQ, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (StringUtil.isOk(getActivity(), result, "")) {
                    try {
                        // list.remove(Object) matches by equals and drops the first match for each
                        // checked bean; the adapter's check list is then emptied so the next
                        // delete starts from nothing.
                        for (int i = 0; i < adapter.checkData.size(); i++) {
                            list.remove(adapter.checkData.get(i));
                        }
                        adapter.checkData.clear();
                        adapter.notifyDataSetChanged();
                        // Shows the empty layout only when the deletion removed the last row.
                        if (list.size() == 0) {
                            lv_listview.setVisibility(View.GONE);
                            rl_empty.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // On failure nothing changes: the items stay checked and remain in the list.
            @Override
            public void onFail(String error) {

            }
        });


    }

    /**
     * Runs on the main thread because it touches views. Message "1" enters selection mode and
     * unticks select-all; any other message leaves it, hides the bar and unchecks every item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toRefersh(QiuGouEvent event) {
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
        // Paired with the registration in onCreateView, so events stop reaching a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
