/*
 * Builds the home screen: a list of industry news items under a header that holds an image
 * carousel, a vertically rolling notice line, a grid and a "more" link. A pull-to-refresh clears
 * the news and, after one second, toGetZiXun posts an Index request whose result fills the
 * carousel, the notice line and the news list together. Until that reply arrives, and whenever it
 * is not accepted, the carousel shows three fixed server images. The parsed HomeBean is kept in a
 * field that the banner and notice click handlers read at tap time, and the notice roller is
 * paused and resumed along with the fragment.
 */
package com.app.cx.mihoutao.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.NewsActivity;
import com.app.cx.mihoutao.activities.LoginX5WebViewActivity;
import com.app.cx.mihoutao.adapter.HomeZiXunAdapter;
import com.app.cx.mihoutao.adapter.MainGridAdapter;
import com.app.cx.mihoutao.base.MConstans;
import com.app.cx.mihoutao.bean.HomeBean;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.StringUtil;
import com.app.cx.mihoutao.utils.XutilsHttp;
import com.app.cx.mihoutao.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ShapeHintView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.xiaosu.DataSetAdapter;
import com.xiaosu.VerticalRollingTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Holds the pages shown by the carousel; rollViewpagerAdapter reads this list directly, so the
     * list is rebuilt before each call to rollPagerViewSet.
     */
    private ArrayList<View> listPhotos = new ArrayList<>();
    /**
     * Fallback banner image URLs, used before data loads and when the index reply is rejected.
     */
    String[] photos = {MConstans.SERVER_IP + "images/bar111.jpg",
            MConstans.SERVER_IP + "images/bar222.jpg",
            MConstans.SERVER_IP + "images/bar333.jpg"};
    private RollPagerView rollPagerView;
    private VerticalRollingTextView tv_notify;
    /**
     * Holds the notice titles; it stays null until initnotify runs, and the lifecycle callbacks
     * check it to decide whether the roller should run.
     */
    ArrayList<CharSequence> textList;
    private NoScrollGridView gv_gridview;
    MainGridAdapter gridAdapter;
    private TextView tv_more;
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    HomeZiXunAdapter adapter;
    Gson gson = new Gson();
    List<HomeBean.NewslistBean> list = new ArrayList<>();
    /**
     * Holds the last parsed index reply; the click handlers look up ids through this field, not
     * through the bean that was passed when they were built.
     */
    HomeBean homeBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListPhotos();
        // Lets the grid adapter trigger a full home refresh through the refresh layout.
        gridAdapter.setOnRefershList(new MainGridAdapter.onRefershList() {
            @Override
            public void onRefersh() {
                refreshLayout.startRefresh();
            }
        });
    }

    private void initViews(View view) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_main_layout, null);
        rollPagerView = (RollPagerView) headerView.findViewById(R.id.image_carousel);
        tv_notify = (VerticalRollingTextView) headerView.findViewById(R.id.tv_notify);
        gv_gridview = (NoScrollGridView) headerView.findViewById(R.id.gv_gridview);
        tv_more = (TextView) headerView.findViewById(R.id.tv_more);
        listView = (ListView) view.findViewById(R.id.lv_listview);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        adapter = new HomeZiXunAdapter(getActivity(), list);
        // Adding the header before setAdapter puts it at list position 0, which the item click
        // handler offsets for.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        ProgressLayout progressLayout = new ProgressLayout(getActivity());
        progressLayout.setColorSchemeColors(getResources().getColor(R.color.main_top_color));
        refreshLayout.setHeaderView(progressLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.startRefresh();
        refreshLayout.setEnableLoadmore(false);//取消上拉
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the news before fetching, so the reply's items replace the old
                        // ones instead of extending them.
                        list.clear();
                        adapter.notifyDataSetInvalidated();
                        toGetZiXun();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more is disabled above; this only closes the indicator if it is
                        // ever shown.
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });


        gridAdapter = new MainGridAdapter(getActivity());
        gv_gridview.setAdapter(gridAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                intent.putExtra("title", "产业动态");
                // Subtracting one maps the tapped row to list: for example, position 1 opens list
                // item 0, whose id is appended to the NewsDetails URL.
                intent.putExtra("url", MConstans.SERVER_IP + "mobile/NewsDetails?id=" + list.get(position - 1).getId());
                startActivity(intent);
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("title", "产业数据");
                // Opens the full news list and passes a fixed category id through the tid extra.
                intent.putExtra("tid", "10002");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // textList is non-empty only after initnotify has received notices, so the roller is
        // started and stopped only when it has data.
        if (textList != null && textList.size() > 0) {
            tv_notify.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (textList != null && textList.size() > 0) {
            tv_notify.stop();
        }
    }

    private void initListPhotos() {

        // Clearing first keeps repeated calls from stacking duplicate pages.
        listPhotos.clear();

        for (int i = 0; i < photos.length; i++) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_title, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageViewTitle);
            GlideUtils.loadImage(getActivity(), imageView, photos[i]);
            listPhotos.add(layout);
        }

        rollPagerViewSet();
    }

    private void initListPhotosValue(final HomeBean bean) {

        listPhotos.clear();

        // Builds one page per banner entry; the index is captured in finalI so that each click
        // opens the detail of its own banner.
        for (int i = 0; i < bean.getBannerlist().size(); i++) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_title, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageViewTitle);
            GlideUtils.loadImage(getActivity(), imageView, bean.getBannerlist().get(i).getImage());
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("url", MConstans.SERVER_IP + "mobile/NewsDetails?id=" + homeBean.getBannerlist().get(finalI).getId());
                    startActivity(intent);
                }
            });
            listPhotos.add(layout);
        }

        rollPagerViewSet();
    }

    private void rollPagerViewSet() {
        // Any exception thrown while configuring the carousel is printed and not rethrown.
        try {
            rollPagerView.setPlayDelay(3000);
            rollPagerView.setAnimationDurtion(500);
            rollPagerView.setAdapter(new rollViewpagerAdapter());
            // With two or more pages the indicator uses the active and bullet drawables; a single
            // page gets null for both.
            if (listPhotos.size() > 1) {
                rollPagerView.setHintView(new ShapeHintView(getActivity()) {
                    @Override
                    public Drawable makeFocusDrawable() {
                        return getResources().getDrawable(R.mipmap.bar_active);
                    }

                    @Override
                    public Drawable makeNormalDrawable() {
                        return getResources().getDrawable(R.mipmap.bar_bullet);
                    }
                });
            } else {
                rollPagerView.setHintView(new ShapeHintView(getActivity()) {
                    @Override
                    public Drawable makeFocusDrawable() {
                        Drawable drawable = getResources().getDrawable(R.mipmap.bar_active);
                        return null;
                    }

                    @Override
                    public Drawable makeNormalDrawable() {
                        Drawable drawable = getResources().getDrawable(R.mipmap.bar_bullet);
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initnotify(HomeBean bean) {
        textList = new ArrayList<>();
        // A null bean, which is passed after a rejected reply, or an empty notice list stops the
        // roller and hides it.
        if (bean != null && bean.getNoticelist().size() > 0) {
            tv_notify.setVisibility(View.VISIBLE);
            for (HomeBean.NoticelistBean listBean : bean.getNoticelist()) {
                textList.add(listBean.getTitle());
            }
            tv_notify.setDataSetAdapter(new DataSetAdapter<CharSequence>(textList) {
                @Override
                protected String text(CharSequence cell) {
                    return cell.toString();
                }
            });
            //开始滚动
            tv_notify.run();

            tv_notify.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
                @Override
                public void onItemClick(VerticalRollingTextView view, int pos) {

                    Intent intent = new Intent(getActivity(), LoginX5WebViewActivity.class);
                    intent.putExtra("title", "公告");
                    // pos indexes getNoticelist in the same order in which the titles were added
                    // to textList.
                    intent.putExtra("url", MConstans.SERVER_IP + "mobile/NewsDetails?id=" + homeBean.getNoticelist().get(pos).getId());
                    startActivity(intent);
                }
            });
        } else {
            //不显示
            tv_notify.stop();
            tv_notify.setVisibility(View.GONE);
        }
    }

    private class rollViewpagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            return listPhotos.get(position);
        }

        @Override
        public int getCount() {
            return listPhotos.size();
        }
    }

    private void toGetZiXun() {
        JSONObject object = new JSONObject();
        try {
            // The request body is just {"action":"Index"}; a failed put is only printed.
            object.put("action", "Index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsHttp.getInstance().upLoadJsonModelTokenNoPro(getActivity(), object.toString(), MConstans.MYINDEX, new XutilsHttp.XCallBack() {
            @Override
            public void onResponse(String result) {
                // An accepted reply updates the carousel, the notices and the news from one
                // HomeBean; a parse error partway through leaves the earlier steps applied.
                if (StringUtil.isOk(getActivity(), result, "")) {
                    //解析
                    try {
                        JSONObject object = new JSONObject(result);
                        homeBean = gson.fromJson(object.getJSONObject("result").toString(), new TypeToken<HomeBean>() {
                        }.getType());

                        initListPhotosValue(homeBean);
                        initnotify(homeBean);//消息
                        list.addAll(homeBean.getNewslist());

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A rejected reply falls back to the fixed banner images and hides the notice
                    // line.
                    initListPhotos();
                    initnotify(null);
                }
                // Runs on every onResponse, so the indicator closes whether parsing succeeded or
                // not.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFail(String err) {
                // On a transport failure only the indicator is closed; the news list, already
                // cleared by onRefresh, stays empty.
                refreshLayout.finishRefreshing();
            }
        });
    }
}
