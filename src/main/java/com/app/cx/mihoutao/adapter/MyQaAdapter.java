/*
 * Lists the user's question threads from a list held by reference, one row per expert. getView
 * recycles rows through a ViewHolder, and each bind loads the expert photo through GlideUtils,
 * sets the name, renders the last message as HTML and formats its time. Every field is set on each
 * bind, so recycled rows carry nothing over.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.bean.MyQaBean;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.GlideUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * My question threads, one row per expert: photo, name, last message and its time.
 */
public class MyQaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    List<MyQaBean.ResultBean> list;

    public MyQaAdapter(Context context, List<MyQaBean.ResultBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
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
        // A new row has its four views injected once and keeps the holder as its tag; recycled
        // rows reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_myqa_layout, null);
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
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_text)
        private TextView tv_text;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;

        private void update(int position) {
            MyQaBean.ResultBean bean = list.get(position);
            GlideUtils.loadImage(context, iv_photo, bean.getExpertImg());
            tv_name.setText(bean.getExpertName());
            // Content is treated as HTML and shown as styled text, so tags such as <br> become
            // formatting. The null check keeps Html.fromHtml from ever getting null and leaves the
            // row blank instead.
            tv_text.setText(bean.getContent() == null ? "" : Html.fromHtml(bean.getContent()));
            // createTime arrives as a string and is shown only in the form DateUtils.dataFormat1
            // returns.
            tv_time.setText(DateUtils.dataFormat1(bean.getCreateTime()));
        }
    }
}
