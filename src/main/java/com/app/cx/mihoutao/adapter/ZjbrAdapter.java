/*
 * Lists MainIndexBean.NewslistBean items as rows with a picture and a title, reusing rows passed
 * back by the list view. Unlike the other two adapters, it finds the row's views with findViewById
 * rather than xUtils injection. It keeps those views in a ViewHolder stored as the row tag.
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
import com.app.cx.mihoutao.bean.MainIndexBean;
import com.app.cx.mihoutao.utils.GlideUtils;

import java.util.List;

public class ZjbrAdapter extends BaseAdapter {
    Context context;
    List<MainIndexBean.NewslistBean> list;

    public ZjbrAdapter(Context context, List<MainIndexBean.NewslistBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated from item_zjbr_layout and its three views are looked up once;
            // later reuse reads them back from the tag.
            mView = LayoutInflater.from(context).inflate(R.layout.item_zjbr_layout, null);
            holder.iv_photo = (ImageView) mView.findViewById(R.id.iv_photo);
            holder.tv_title = (TextView) mView.findViewById(R.id.tv_title);
            holder.tv_count = (TextView) mView.findViewById(R.id.tv_count);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }

        holder.update(position);

        return mView;
    }

    private class ViewHolder {
        private ImageView iv_photo;
        private TextView tv_title;
        private TextView tv_count;

        private int position;

        private void update(int position) {
            // The bean is read from the shared list on every bind, so the position must lie within
            // the list's current size.
            MainIndexBean.NewslistBean bean = list.get(position);

            GlideUtils.loadCircleHead(context, iv_photo, bean.getImage());

            tv_title.setText(bean.getTitle());
        }
    }
}
