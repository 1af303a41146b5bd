/*
 * Fills an AdapterView with one row per ZJBean from the caller's list, showing photo, name, job
 * title, research field and ask count. getView reuses a recycled row when one is given, otherwise
 * inflates the item layout and lets xUtils fill the ViewHolder's annotated fields. The holder
 * rides on the row's tag, and its update method copies one bean into the views.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.bean.ZJBean;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZhuanjiahudongAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; update reads it by position, so the caller's changes appear
     * once the list redraws.
     */
    List<ZJBean> list;

    public ZhuanjiahudongAdapter(Context context, List<ZJBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of a crash.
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
        View mView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_zhuanjiahudong_layout, null);
            // Binds each @ViewInject field of the holder to the view with that id inside this row.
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
        RoundedImageView iv_photo;
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_tag)
        TextView tv_tag;
        @ViewInject(R.id.tv_yjly)
        TextView tv_yjly;
        @ViewInject(R.id.tv_count)
        TextView tv_count;

        private int position;

        private void update(int position) {
            this.position = position;

            ZJBean bean = list.get(position);

            GlideUtils.loadImage(context, iv_photo, bean.getImage());
            tv_name.setText(bean.getName());
            tv_tag.setText(bean.getJobTitle());
            tv_yjly.setText("研究领域:" + bean.getExpertIn());
            // An ask count of 5 becomes the number followed by the fixed suffix, e.g. "5个人向TA提问过".
            tv_count.setText(bean.getAskCount() + "个人向TA提问过");
        }
    }
}
