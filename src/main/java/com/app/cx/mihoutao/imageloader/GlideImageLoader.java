package com.app.cx.mihoutao.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.app.cx.mihoutao.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import cc.dagger.photopicker.utils.ImageLoader;

/**
 * The photo picker's image loader: Glide loads the path (a file path or an address), cropped to
 * the cell's size when the picker gives one.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(path)
                .centerCrop()
                .placeholder(R.mipmap.glide_img);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }
}
