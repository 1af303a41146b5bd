/*
 * Backs the home grid from the static MConstansValues arrays rather than from data passed in.
 * getCount and getItem read MAIN_TITLE, getView inflates a row or reuses one, and a ViewHolder
 * fills the icon and title and wires the tap. Rows are recycled, so each bind sets every view and
 * the listener again.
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
import com.app.cx.mihoutao.base.MConstansValues;
import com.app.cx.mihoutao.intentmanager.MenuManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The home grid: one icon and title per MAIN_ICON / MAIN_TITLE entry; a tap opens the screen the
 * drawer menu opens for position + 1 (MainActivity is not in AppManager's stack, so it stays).
 */
public class MainGridAdapter extends BaseAdapter {

    public interface onRefershList {
        void onRefersh();
    }

    private Context context;
    private LayoutInflater inflater;
    private onRefershList refershList;

    public MainGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnRefershList(onRefershList refershList) {
        this.refershList = refershList;
    }

    @Override
    public int getCount() {
        // MAIN_TITLE sets the row count, so MAIN_ICON must hold at least as many entries or update
        // throws ArrayIndexOutOfBoundsException.
        return MConstansValues.MAIN_TITLE.length;
    }

    @Override
    public Object getItem(int position) {
        return MConstansValues.MAIN_TITLE[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView = null;
        // A new row has its @ViewInject fields filled once by xUtils and keeps the holder as its
        // tag. A recycled convertView reuses that holder, which holds only because every row here
        // comes from this adapter.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_maingrid_layout, null);
            x.view().inject(holder, mView);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }

        holder.update(position, mView);

        return mView;
    }

    private class ViewHolder {

        @ViewInject(R.id.iv_icon)
        private ImageView iv_icon;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;

        /**
         * Runs on every bind and replaces the click listener, so a recycled row opens the screen
         * for its current position, not for the one it first showed.
         */
        private void update(final int position, View view) {
            iv_icon.setImageResource(MConstansValues.MAIN_ICON[position]);
            tv_title.setText(MConstansValues.MAIN_TITLE[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, the third tile (position 2) calls toActivity(context, 3).
                    MenuManager.getInstance().toActivity(context, position + 1);
                }
            });
        }
    }
}
