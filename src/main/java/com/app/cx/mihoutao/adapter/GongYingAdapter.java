/*
 * Binds a list of MyGongQiuBean entries to rows showing title, area, a formatted validity date, a
 * status badge and the first image, with optional checkboxes for multi-selection. The caller owns
 * the list. checkData is a separate public selection list that the row checkboxes, checkAll and
 * the caller all read and write. showBox toggles checkbox visibility and checkAll selects or
 * clears every entry. Each then triggers a redraw, so recycled rows re-read the shared state in
 * ViewHolder.update.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.bean.MyGongQiuBean;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GongYingAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<MyGongQiuBean> list;

    /**
     * Selected entries, matched through contains and remove, so a match follows MyGongQiuBean's
     * own equality.
     */
    public List<MyGongQiuBean> checkData = new ArrayList<>();
    /**
     * Hiding the boxes does not clear checkData, so the selection survives a hide and show.
     */
    boolean isShowBox = false;

    public GongYingAdapter(Context context, List<MyGongQiuBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public void showBox(boolean b) {
        isShowBox = b;
        notifyDataSetChanged();
    }

    /**
     * Clearing first means checkAll(true) never adds duplicates, and checkAll(false) leaves an
     * empty selection.
     */
    public void checkAll(boolean b) {
        checkData.clear();
        if (b) {
            checkData.addAll(list);
        }
        notifyDataSetChanged();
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
            // A row is inflated only when no recycled view is offered. xUtils fills the holder's
            // annotated fields, and the holder is kept in the view's tag for reuse.
            convertView = inflater.inflate(R.layout.item_gongying_layout, null);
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
        ImageView iv_photo;
        @ViewInject(R.id.iv_status)
        ImageView iv_status;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_count)
        TextView tv_count;
        @ViewInject(R.id.cb_checkbox)
        CheckBox cb_checkbox;
        @ViewInject(R.id.tv_address)
        private TextView tv_address;
        private int position;

        private void update(int position) {
            this.position = position;
            final MyGongQiuBean bean = list.get(position);
            tv_name.setText(bean.getTitle());
            tv_address.setText(bean.getAreaName());
            tv_count.setText("截止日期:" + DateUtils.dataFormat(bean.getValidityTime()));
            // An overdue entry shows the expired badge whatever its audit status. Otherwise status
            // 0 shows under_review, status 2 shows yibohui, and any other value hides the badge.
            if (bean.isOverdue()) {
                iv_status.setImageResource(R.mipmap.expired);
                iv_status.setVisibility(View.VISIBLE);
            } else {
                if (bean.getAuditStatus() == 0) {
                    iv_status.setImageResource(R.mipmap.under_review);
                    iv_status.setVisibility(View.VISIBLE);
                } else if (bean.getAuditStatus() == 2) {
                    iv_status.setVisibility(View.VISIBLE);
                    iv_status.setImageResource(R.mipmap.yibohui);
                } else {
                    iv_status.setVisibility(View.GONE);
                }
            }

            if (isShowBox) {
                cb_checkbox.setVisibility(View.VISIBLE);
            } else {
                cb_checkbox.setVisibility(View.GONE);
            }

            // The old listener is removed before setChecked. A recycled row still carries the
            // previous bean's listener, so setting the state would otherwise add or remove that
            // other bean in checkData.
            cb_checkbox.setOnCheckedChangeListener(null);
            cb_checkbox.setChecked(checkData.contains(bean));

            // A user toggle edits checkData directly and asks for no redraw.
            cb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkData.add(bean);
                    } else {
                        checkData.remove(bean);
                    }
                }
            });

            // The image field holds paths joined by '|' (escaped because split takes a regex), and
            // only the first is used; for "a.jpg|b.jpg", strings[0] is "a.jpg".
            String[] strings = bean.getImage().split("\\|");
            if (strings != null && strings[0] != null) {
                if (StringUtil.isEmpty(strings[0])) {
                    iv_photo.setVisibility(View.GONE);
                    GlideUtils.loadImage(context, iv_photo, strings[0]);
                } else {
                    iv_photo.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(context, iv_photo, strings[0]);
                }
            }
        }
    }
}
