/*
 * Turns a caller-owned list of HomeBean.NewslistBean items into rows showing title, formatted
 * creation time, click count and an image. getView reuses recycled rows through a ViewHolder that
 * xUtils injection fills and the view's tag stores. The holder's update then reads the item at the
 * given position. The list is held by reference, so the caller changes it and calls
 * notifyDataSetChanged to refresh.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.bean.HomeBean;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.StringUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeZiXunAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<HomeBean.NewslistBean> list;

    public HomeZiXunAdapter(Context context, List<HomeBean.NewslistBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_zixun_layout, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.iv_photo)
        private ImageView iv_photo;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_count)
        private TextView tv_count;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;
        @ViewInject(R.id.tv_dis)
        TextView tv_dis;

        private int position;

        private void update(int position) {
            this.position = position;
            HomeBean.NewslistBean bean = list.get(position);
            tv_name.setText(bean.getTitle());
            tv_time.setText(DateUtils.dataFormat(bean.getCreateTime()));
            // Concatenating with an empty string turns the count into a String, so setText shows
            // it as text.
            tv_count.setText(bean.getClickCount() + "");
            // The image view's visibility follows whether the path is empty, and Glide is asked to
            // load the path in both branches.
            if (StringUtil.isEmpty(bean.getImage())) {
                iv_photo.setVisibility(View.GONE);
                GlideUtils.loadImage(context, iv_photo, bean.getImage());
            } else {
                iv_photo.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(context, iv_photo, bean.getImage());
            }
        }
    }
}
