// Plain stand-in for the GSY video player view (the player is not rebuilt): a FrameLayout holding an
// android.widget.VideoView with a MediaController, the cover, a play mark, a back button and a title.
// Tapping the cover starts the video URL given to setUp.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the URL given to setUp in a system VideoView once the view is tapped. A tap does nothing
 * until setUp has given a URL; after that it hides the cover and play mark and removes the click
 * listener, so a second tap does not start playback again. The back text calls the host activity's
 * onBackPressed.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private final VideoView video;
    private final FrameLayout cover;
    private final TextView title;
    private final TextView back;
    private final TextView play;
    private String url;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        video.setMediaController(new MediaController(context));
        addView(video, new LayoutParams(-1, -1, Gravity.CENTER));
        cover = new FrameLayout(context);
        addView(cover, new LayoutParams(-1, -1));
        play = new TextView(context);
        play.setText("\u25B6");
        play.setTextSize(40);
        play.setTextColor(Color.WHITE);
        addView(play, new LayoutParams(-2, -2, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        back = bar(bar, "\u2039");
        title = bar(bar, null);
        addView(bar, new LayoutParams(-1, -2, Gravity.TOP));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
    }

    private TextView bar(LinearLayout bar, String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setPadding(24, 12, 24, 12);
        bar.addView(t);
        return t;
    }

    /**
     * cacheWithPlay is ignored here, unlike GSY's player, which caches the video while playing it.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title.setText(title);
    }

    public void setThumbImageView(View thumb) {
        cover.removeAllViews();
        if (thumb instanceof ImageView) {
            ((ImageView) thumb).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        cover.addView(thumb, new LayoutParams(-1, -1));
    }

    public TextView getTitleTextView() {
        return title;
    }

    public View getBackButton() {
        return back;
    }

    private void startPlay() {
        if (url == null) {
            return;
        }
        cover.setVisibility(GONE);
        play.setVisibility(GONE);
        setOnClickListener(null);
        setClickable(false);
        video.setVideoURI(Uri.parse(url));
        video.start();
    }

    public void onVideoPause() {
        video.pause();
    }

    public void release() {
        video.stopPlayback();
    }
}
