/*
 * Shows a paged grid of course items from the server, with pull-to-refresh, load-more and keyword
 * search. The refresh listener resets currentPage to 1 and clears the shared list. Load-more
 * advances currentPage. Both then call toGetKecheng, which appends the parsed page to the list
 * that the adapter renders and rolls the page back when a load-more fails. onResume starts a
 * refresh each time the fragment comes back to the front. A tap on an item opens a login page, a
 * payment popup or a details page, chosen from the login state, the price and the paid flag.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.KeChengDetailsActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.adapter.VideListAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.bean.KechengBean;
import com.app.cx.mihoutao.datacontext.UserBeanContext;
import com.app.cx.mihoutao.model.GQListModel;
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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoListFragment extends Fragment {

    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.rl_empty)
    RelativeLayout rl_empty;
    @ViewInject(R.id.et_keyword)
    EditText et_keyword;
    VideListAdapter adapter;
    /**
     * The adapter is built with this list instance, and the fragment only changes it in place
     * through clear and addAll. It is never reassigned, and each change is followed by a notify
     * call.
     */
    List<KechengBean.ResultBean.PaggingDataBean> list=new ArrayList<>();
    String type="";
    String areacode="";

    /**
     * This public no-argument constructor is what the framework uses when it re-creates the
     * fragment; type and areacode then keep their empty defaults.
     */
    public VideoListFragment() {
    }

    /**
     * The two values are kept only in fields and are not put into a Bundle, so they are not
     * carried into a fragment that the system re-creates.
     */
    public VideoListFragment(String type, String areacode) {
        this.type = type;
        this.areacode = areacode;
    }

    /**
     * One-based page number sent to the server. A refresh resets it to 1, and a load-more raises
     * it before the request and lowers it again if the load fails, so after a failed load-more it
     * names the last page that loaded.
     */
    int currentPage=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils fills the @ViewInject fields and binds the @Event handlers from this view, so
        // none of those fields can be used before this inject call.
        View view=inflater.inflate(R.layout.fg_shipinlist_layout,null);
        x.view().inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because it needs the views that were injected in onCreateView.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh starts on every resume, and through the listener it reloads page 1 from
        // scratch, so the grid is fetched again after the user returns from the details or payment
        // screens.
        refreshLayout.startRefresh();
    }

    @Event(R.id.btn_search)
    private void toSearch(View view){
        list.clear();
        adapter.notifyDataSetInvalidated();
        refreshLayout.startRefresh();
    }
    private void initView() {
        adapter=new VideListAdapter(getActivity(),list);
        gridview.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshView) {
                // Posting to the grid defers the reset and the request to a later turn of the UI
                // thread's message queue, after the library's callback has returned.
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is set to 1 before the request is built so that the model asks
                        // for page 1. The list is cleared so the response replaces the old items
                        // instead of adding to them.
                        currentPage=1;
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        toGetKecheng(true);
                    }
                });
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is raised before toGetKecheng reads it, so the request asks for
                        // the next page; both failure paths in toGetKecheng lower it again.
                        currentPage++;
                        toGetKecheng(false);
                    }
                });

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's price is parsed with Double.parseDouble, so a price that is not
                // numeric throws NumberFormatException. A guest who taps a priced item goes to the
                // login page and sees a toast. A logged-in user who taps a priced item that is not
                // paid gets the payment popup. Every other case goes to the details page, for
                // example a price of "0" for any user, or a paid item.
                if(UserBeanContext.get()==null&&Double.parseDouble(list.get(position).getPrice())>0){
                    Intent intent=new Intent(getActivity(),LoginX5WebViewActivity.class);
                    intent.putExtra("url", MConstansValues.MEMBER_INDEX);
                    intent.putExtra("title","农资商城");
                    startActivity(intent);
                    Toast.show(getActivity(),getActivity().getResources().getString(R.string.unlogin),Toast.LENGTH_LONG);
                }else if(UserBeanContext.get()!=null&&Double.parseDouble(list.get(position).getPrice())>0&&!list.get(position).getIsPay()){
                    // The popup shows itself from its constructor, so the new instance does not
                    // need to be kept.
                    new myPopWindow(view,list.get(position).getPrice(),list.get(position).getId(),list.get(position));
                }else {
                    Intent intent=new Intent(getActivity(),KeChengDetailsActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }



    /**
     * Builds a GetPagging request from currentPage, PAGE_SIZE, the keyword as the title and the
     * user id, then posts it as JSON to MConstans.KECHENG. isrefersh selects which animation to
     * finish and whether a failure rolls the page back.
     */
    private void toGetKecheng(final boolean isrefersh){
        GQListModel model=new GQListModel();
        model.setAction("GetPagging");
        model.setPage(currentPage+"");
        model.setPagesize(MConstans.PAGE_SIZE+"");
        GQListModel.ModelBean bean=model.new ModelBean();
        bean.setTitle(et_keyword.getText()
                .toString());
        // When no user is logged in, an empty user id is sent.
        bean.setUserId(UserBeanContext.get()!=null?UserBeanContext.get().getUid()+"":"");
        model.setModel(bean);
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), GsonUtil.get().toJson(model), MConstans.KECHENG, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // The body is parsed only when StringUtil.isOk accepts the result; any other
                // result skips parsing and, for a load-more, rolls the page back.
                if(StringUtil.isOk(getActivity(),result,"")){
                    try {
                        Type type = new TypeToken<KechengBean>() {}.getType();
                        KechengBean bean=GsonUtil.get().fromJson(result,type);
                        // After a refresh the list was already cleared, so it ends up holding only
                        // page 1; after a load-more the new page is appended behind the pages
                        // already shown.
                        list.addAll(bean.getResult().getPaggingData());
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        // A parse failure undoes the page increment made by load-more. A refresh
                        // leaves currentPage at 1.
                        if(!isrefersh)
                            currentPage--;
                    }
                }else if(!isrefersh)
                    currentPage--; // a page that did not load is asked for again by the next load-more
                // The empty placeholder takes the grid's place whenever the list is empty after a
                // response, for example after a search that matches nothing.
                if(list!=null&&list.size()>0){
                    gridview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                }else {
                    gridview.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                }
                if(isrefersh)
                    refreshLayout.finishRefreshing();
                else
                    refreshLayout.finishLoadmore();
            }

            @Override
            public void onFail(String error) {
                // On a network failure the visibility of the grid and placeholder is left as it
                // was, and the list keeps its items; during a refresh it was already cleared.
                if(isrefersh)
                    refreshLayout.finishRefreshing();
                else {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * A full-window popup that shows the price and has a pay button and a close button. The pay
     * button opens the payment page in LoginX5WebViewActivity.
     */
    class myPopWindow extends PopupWindow {

        public myPopWindow(View parent,String price,int kcid,final KechengBean.ResultBean.PaggingDataBean item) {
            super();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.pw_zft_layout, null);
            this.setContentView(v);

            ImageView iv_close=(ImageView) v.findViewById(R.id.iv_close);
            TextView tv_price=(TextView) v.findViewById(R.id.tv_price);
            TextView btn_zf=(TextView) v.findViewById(R.id.btn_zf);
            tv_price.setText("￥"+price);
            btn_zf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),LoginX5WebViewActivity.class);
                    // The uid is read without a null check; the popup is created only in the
                    // branch where UserBeanContext.get() is not null.
                    intent.putExtra("url", MConstans.SERVER_IP+"/mobile/payment?userid="+String.valueOf(UserBeanContext.get().getUid())+
                            "&tcid="+item.getId());
                    intent.putExtra("tcid",String.valueOf(item.getId()));
                    intent.putExtra("price",item.getPrice());
                    intent.putExtra("title","支付");

                    startActivity(intent);
                    dismiss();
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            //设置外部可点击
            this.setOutsideTouchable(true);
            this.setTouchable(true);
            // 设置弹出窗体的宽和高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // With both sizes set to MATCH_PARENT and a transparent background, the popup covers
            // the whole window, and the constructor itself then shows it at the bottom of the
            // parent's window.
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // 设置弹出窗体的背景
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 在底部显示
            showAtLocation(parent, Gravity.BOTTOM, -1, -1);
        }

    }
}
