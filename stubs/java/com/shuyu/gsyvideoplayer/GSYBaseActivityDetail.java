// Plain stand-in for the GSY video player's detail-screen base activity (the player is not rebuilt):
// initVideoBuilderMode applies the subclass's options to its player; the video pauses with the screen and
// is released with it.
package com.shuyu.gsyvideoplayer;

import android.support.v4.app.FragmentActivity;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public abstract class GSYBaseActivityDetail<T extends StandardGSYVideoPlayer> extends FragmentActivity {
    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();

    public void initVideoBuilderMode() {
        getGSYVideoOptionBuilder().build(getGSYVideoPlayer());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getGSYVideoPlayer() != null) {
            getGSYVideoPlayer().onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getGSYVideoPlayer() != null) {
            getGSYVideoPlayer().release();
        }
    }
}
