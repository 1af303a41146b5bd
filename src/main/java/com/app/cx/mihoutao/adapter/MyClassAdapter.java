/*
 * Lists the user's courses from a list given at construction and held by reference. getView reuses
 * rows through a ViewHolder, which reads the row's PaggingDataBean and hands the cover address to
 * GlideUtils and the title to the TextView. The adapter never replaces its list, so new data means
 * changing that same list and notifying, or building a new adapter.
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
import com.app.cx.mihoutao.bean.MyKechengBean;
import com.app.cx.mihoutao.utils.GlideUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * My courses: cover and title per row.
 */
public class MyClassAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    List<MyKechengBean.ResultBean.PaggingDataBean> list;

    public MyClassAdapter(Context context, List<MyKechengBean.ResultBean.PaggingDataBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView = null;
        // A new row gets its views injected once and stores the holder as its tag, so recycled
        // rows skip the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_myclass_layout, null);
            x.view().inject(holder, mView);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }

        holder.update(position);

        return mView;
    }

    private class ViewHolder {

        @ViewInject(R.id.iv_photo)
        private ImageView iv_photo;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;

        private void update(int position) {
            // The bean is read fresh at each bind, so a recycled row always shows the item at its
            // current position.
            MyKechengBean.ResultBean.PaggingDataBean bean = list.get(position);
            GlideUtils.loadImage(context, iv_photo, bean.getCoverImg());
            tv_title.setText(bean.getTitle());
        }
    }
}
