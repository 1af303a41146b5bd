/*
 * Glide target that shows a loaded bitmap and resizes its ImageView so the image keeps its aspect
 * ratio at the view's current width.
 */
package com.app.cx.mihoutao.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class TransformationUtils extends ImageViewTarget<Bitmap> {


    private ImageView target;

    public TransformationUtils(ImageView view) {
        super(view);
        target = view;

    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);

        int bitmapWidth = resource.getWidth();
        int bitmapHeight = resource.getHeight();
        double screenWidth = target.getWidth();
        // The 0.1 factors cancel, so the ratio is view width over bitmap width. A 500x300 bitmap
        // in a 1000 px wide view gives 2.0 and a height of 600.
        float ratio = (float) (screenWidth*0.1) / (float) (bitmapWidth*0.1);
        float newImageHeight = bitmapHeight * ratio;
        int newImageH = (int) newImageHeight;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = newImageH;
        target.setLayoutParams(params);
    }

}
