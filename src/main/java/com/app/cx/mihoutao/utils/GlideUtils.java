/*
 * Wraps Glide requests that load a URL into an ImageView. Each request shows the same mipmap image
 * while loading and on failure, and is tied to the given context.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;
import android.widget.ImageView;

import com.app.cx.mihoutao.R;
import com.bumptech.glide.Glide;

public class GlideUtils {

    //加载头像
    public static void loadCircleHead(Context context, ImageView mImageView, String imageUrl) {
        // fitCenter scales the whole image to fit inside the view, and dontAnimate turns off
        // Glide's default fade when the image arrives.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.glide_img)
                .error(R.mipmap.glide_img)
                .fitCenter()
                .dontAnimate()
                .into(mImageView);
    }
    //加载正常图片
    public static void loadImage(Context context, ImageView mImageView, String imageUrl) {
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.glide_img)
                .error(R.mipmap.glide_img)
                .centerCrop()
                .dontAnimate()
                .into(mImageView);

    }
//加载图片无圆形效果
    public static void loadImageWithOut(Context context, ImageView mImageView, String imageUrl) {

        // Decodes to a Bitmap and delivers it to a TransformationUtils built around the view,
        // which acts as the load target instead of the view itself.
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .placeholder(R.mipmap.glide_img)
                .error(R.mipmap.glide_img)
                .into(new TransformationUtils(mImageView));
    }
}
