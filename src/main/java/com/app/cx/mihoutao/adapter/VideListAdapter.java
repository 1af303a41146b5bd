/*
 * Fills the course grid from a list held by reference. getView recycles rows through a ViewHolder,
 * and each bind loads the cover through GlideUtils, sets the title and turns the price string into
 * either a ¥ amount or 免费. The list is never replaced here, so updates go through that same list
 * plus a notify.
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
import com.app.cx.mihoutao.bean.KechengBean;
import com.app.cx.mihoutao.utils.GlideUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The course grid: cover, title, and the price or 免费 when it is 0.
 */
public class VideListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    List<KechengBean.ResultBean.PaggingDataBean> list;

    public VideListAdapter(Context context, List<KechengBean.ResultBean.PaggingDataBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // A new row has its views injected once and keeps the holder as its tag; recycled rows
        // skip the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_video_layout, null);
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
        @ViewInject(R.id.tv_price)
        private TextView tv_price;

        /**
         * The price must be a numeric string: "0" or "0.00" parse to 0 and show 免费, while "29.9"
         * shows ¥29.9. A null or non-numeric price makes Double.parseDouble throw
         * NumberFormatException.
         */
        private void update(int position) {
            KechengBean.ResultBean.PaggingDataBean bean = list.get(position);
            GlideUtils.loadImage(context, iv_photo, bean.getCoverImg());
            tv_title.setText(bean.getTitle());
            // The same test VideoListFragment uses to decide whether a course must be paid for.
            tv_price.setText(Double.parseDouble(bean.getPrice()) > 0 ? "¥" + bean.getPrice() : "免费");
        }
    }
}
