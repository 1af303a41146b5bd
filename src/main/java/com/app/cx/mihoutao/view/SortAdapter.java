package com.app.cx.mihoutao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.cx.mihoutao.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The area picker's rows, sorted by letter; the first row of each letter shows that letter above it.
 */
public class SortAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_sort_layout, null);
            x.view().inject(holder, mView);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }

        holder.update(position);

        return mView;
    }

    /**
     * The sort letter's char of the row at position.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first row whose sort letter's char is section, or -1 if none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    private class ViewHolder {

        @ViewInject(R.id.tv_catagory)
        private TextView tv_catagory;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;

        private void update(int position) {
            SortModel model = list.get(position);
            if (position == getPositionForSection(getSectionForPosition(position))) {
                tv_catagory.setVisibility(View.VISIBLE);
                tv_catagory.setText(model.getSortLetters());
            } else {
                tv_catagory.setVisibility(View.GONE);
            }
            tv_title.setText(model.getName());
        }
    }
}
