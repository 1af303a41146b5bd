/*
 * Renders a chat conversation with four row layouts, chosen per message from its type and whether
 * it carries an image. Type 1 messages go on the right and type 2 on the left, and each side has a
 * text and an image variant. getItemViewType maps each message to 0 through 3 and getViewTypeCount
 * reports four. getView uses that number both to inflate the matching layout and to cast the
 * recycled view's tag back to the matching holder. Each holder's update fills its row from the
 * message at that position, and tapping an image row opens ShowManySourceImgActivity with the
 * image path.
 */
package com.app.cx.mihoutao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cx.mihoutao.R;
import com.app.cx.mihoutao.activities.ShowManySourceImgActivity;
import com.app.cx.mihoutao.bean.ChatBean;
import com.app.cx.mihoutao.utils.DateUtils;
import com.app.cx.mihoutao.utils.GlideUtils;
import com.app.cx.mihoutao.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; the caller adds messages and then notifies the adapter.
     */
    List<ChatBean.ResultBean.PaggingDataBean> allList;

    public ImAdapter(Context context, List<ChatBean.ResultBean.PaggingDataBean> allList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allList = allList;
    }

    @Override
    public int getCount() {
        return allList == null ? 0 : allList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 without an image gives 2, type 1 with an image gives 3, type 2 without an image
        // gives 0, and type 2 with an image gives 1.
        if (allList.get(position).getType() == 1
                && StringUtil.isEmpty(allList.get(position).getImage())) {
            return 2;//右侧 文字
        } else if (allList.get(position).getType() == 1
                && !StringUtil.isEmpty(allList.get(position).getImage())) {
            return 3;//右侧 图片
        } else if (allList.get(position).getType() == 2
                && StringUtil.isEmpty(allList.get(position).getImage())) {
            return 0;//左侧 文字
        } else if (allList.get(position).getType() == 2
                && !StringUtil.isEmpty(allList.get(position).getImage())) {
            return 1;//左侧 图片
        }
        // Any other type value falls back to 0, the left text layout.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at four and cover every value getItemViewType returns, because ListView
        // recycles views per type and getView casts the tag without checking.
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        LeftTextHolder leftTextHolder = null;
        LeftImgHolder leftImgHolder = null;
        RightTextHolder rightTextHolder = null;
        RightImgHolder rightImgHolder = null;
        // A fresh row inflates the layout for its type and stores the injected holder in the tag,
        // so later reuse can recover it.
        if (convertView == null) {
            switch (type) {
                case 0:
                    leftTextHolder = new LeftTextHolder();
                    convertView = inflater.inflate(R.layout.im_left_text_layout, null);
                    x.view().inject(leftTextHolder, convertView);
                    convertView.setTag(leftTextHolder);
                    break;
                case 1:
                    leftImgHolder = new LeftImgHolder();
                    convertView = inflater.inflate(R.layout.im_left_img_layout, null);
                    x.view().inject(leftImgHolder, convertView);
                    convertView.setTag(leftImgHolder);
                    break;
                case 2:
                    rightTextHolder = new RightTextHolder();
                    convertView = inflater.inflate(R.layout.im_right_text_layout, null);
                    x.view().inject(rightTextHolder, convertView);
                    convertView.setTag(rightTextHolder);
                    break;
                case 3:
                    rightImgHolder = new RightImgHolder();
                    convertView = inflater.inflate(R.layout.im_right_img_layout, null);
                    x.view().inject(rightImgHolder, convertView);
                    convertView.setTag(rightImgHolder);
                    break;
                default:
            }
        } else {
            // ListView hands back only a recycled view of the same type, so this tag cast matches
            // the layout that was inflated for that type.
            if (type == 0) {
                leftTextHolder = (LeftTextHolder) convertView.getTag();
            } else if (type == 1) {
                leftImgHolder = (LeftImgHolder) convertView.getTag();
            } else if (type == 2) {
                rightTextHolder = (RightTextHolder) convertView.getTag();
            } else if (type == 3) {
                rightImgHolder = (RightImgHolder) convertView.getTag();
            }
        }

        // Only the holder for the computed type is non-null here, and it binds the row.
        switch (type) {
            case 0:
                leftTextHolder.update(position);
                break;
            case 1:
                leftImgHolder.update(position);
                break;
            case 2:
                rightTextHolder.update(position);
                break;
            case 3:
                rightImgHolder.update(position);
                break;
        }
        return convertView;
    }

    private class RightTextHolder {
        @ViewInject(R.id.iv_head)
        RoundedImageView iv_head;
        @ViewInject(R.id.tv_text)
        TextView tv_text;
        @ViewInject(R.id.tv_time)
        TextView tv_time;

        private int position;

        private void update(int position) {
            this.position = position;
            ChatBean.ResultBean.PaggingDataBean bean = allList.get(position);
            // The content is parsed as HTML, so markup in a message appears as styled text and is
            // not shown literally.
            tv_text.setText(Html.fromHtml(bean.getContent()));
            tv_time.setText(DateUtils.dataFormat1(bean.getCreateTime()));
        }
    }

    private class RightImgHolder {
        @ViewInject(R.id.iv_img)
        ImageView iv_img;
        @ViewInject(R.id.iv_head)
        RoundedImageView iv_head;
        @ViewInject(R.id.tv_time)
        TextView tv_time;

        private int position;

        private void update(int position) {
            this.position = position;
            final ChatBean.ResultBean.PaggingDataBean bean = allList.get(position);
            // Right image rows set only the message image and the time, and leave the head view as
            // the layout provides it.
            GlideUtils.loadImage(context, iv_img, bean.getImage());
            tv_time.setText(DateUtils.dataFormat1(bean.getCreateTime()));

            // The listener is set again on each bind, so a recycled row opens the image of the
            // message it now shows, passed as the path extra.
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ShowManySourceImgActivity.class);
                    i.putExtra("path", bean.getImage());
                    context.startActivity(i);
                }
            });
        }
    }


    private class LeftTextHolder {
        @ViewInject(R.id.iv_head)
        RoundedImageView iv_head;
        @ViewInject(R.id.tv_text)
        TextView tv_text;
        @ViewInject(R.id.tv_time)
        TextView tv_time;

        private int position;

        private void update(int position) {
            this.position = position;
            ChatBean.ResultBean.PaggingDataBean bean = allList.get(position);
            tv_text.setText(Html.fromHtml(bean.getContent()));
            // Left rows also load the other side's avatar from getExpertImg, again on every bind.
            GlideUtils.loadImage(context, iv_head, bean.getExpertImg());
            tv_time.setText(DateUtils.dataFormat1(bean.getCreateTime()));
        }
    }

    private class LeftImgHolder {
        @ViewInject(R.id.iv_img)
        ImageView iv_img;
        @ViewInject(R.id.iv_head)
        RoundedImageView iv_head;
        @ViewInject(R.id.tv_time)
        TextView tv_time;

        private int position;

        private void update(int position) {
            this.position = position;
            final ChatBean.ResultBean.PaggingDataBean bean = allList.get(position);
            GlideUtils.loadImage(context, iv_img, bean.getImage());
            GlideUtils.loadImage(context, iv_head, bean.getExpertImg());
            tv_time.setText(DateUtils.dataFormat1(bean.getCreateTime()));

            // As on the right side, the listener is replaced on every bind so the path extra
            // matches the current message.
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ShowManySourceImgActivity.class);
                    i.putExtra("path", bean.getImage());
                    context.startActivity(i);
                }
            });
        }
    }
}
