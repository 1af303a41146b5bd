/*
 * Draws the drawer menu from MConstansValues, so nothing is passed in per row. The highlight is
 * decided at bind time by comparing each row with MainActivity.menuPosition. A change to
 * menuPosition shows only once the rows are bound again, for example after notifyDataSetChanged.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.MainActivity;
import com.app.cx.mihoutao.base.MConstansValues;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The drawer menu rows from MENU_ICON / MENU_TITLE; the row at MainActivity.menuPosition shows its
 * active icon in the main colour.
 */
public class MenuListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    // Callers pass null for list: the rows always come from MConstansValues.
    public MenuListAdapter(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // MENU_TITLE sets the row count, so MENU_ICON and MENU_CHECK_ICON must each have at least
        // that many entries.
        return MConstansValues.MENU_TITLE.length;
    }

    @Override
    public Object getItem(int position) {
        return MConstansValues.MENU_TITLE[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView = null;
        // A new row has its views looked up once and keeps the holder as its tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = inflater.inflate(R.layout.item_menu_layout, null);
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

        @ViewInject(R.id.iv_icon)
        private ImageView iv_icon;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;

        private void update(int position) {
            // Example: with menuPosition 2, only the row at position 2 takes MENU_CHECK_ICON[2]
            // and main_top_color, and every other row gets its MENU_ICON entry and gray #666666.
            boolean current = position == MainActivity.menuPosition;
            iv_icon.setImageResource(current ? MConstansValues.MENU_CHECK_ICON[position] : MConstansValues.MENU_ICON[position]);
            tv_title.setText(MConstansValues.MENU_TITLE[position]);
            // Both branches set a colour, so a recycled row that was highlighted loses the
            // highlight when it is rebound to another position.
            tv_title.setTextColor(current ? context.getResources().getColor(R.color.main_top_color) : Color.parseColor("#666666"));
        }
    }
}
