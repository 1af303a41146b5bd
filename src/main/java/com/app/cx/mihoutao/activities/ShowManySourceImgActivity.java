/*
 * Glide loads the "path" extra into the layout's single ImageView, and that same view's click
 * listener ends the activity, so the screen is one image with no other controls.
 */
package com.app.cx.mihoutao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.cx.mihoutao.R;
import com.bumptech.glide.Glide;

/**
 * Shows the chat picture given as the "path" extra full screen; a tap closes it.
 */
public class ShowManySourceImgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_showimg_layout);
        ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
        // fitCenter scales the whole picture to fit inside the view without cropping, and
        // glide_img is shown when the load fails.
        Glide.with(this).load(getIntent().getStringExtra("path")).fitCenter().error(R.mipmap.glide_img).into(iv_img);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
