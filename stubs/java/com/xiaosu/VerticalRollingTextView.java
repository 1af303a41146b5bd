// Stand-in replacement for the rolling-text library's view: a TextView showing its adapter's texts
// one after another, each new one sliding in from below, every few seconds while running.
package com.xiaosu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class VerticalRollingTextView extends TextView {
    /** Time each text stays, in ms. */
    public static final int ROLL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataSetAdapter<?> adapter;
    private int index;
    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            int n = adapter.getItemCount();
            if (n < 2) {
                return;
            }
            show((index + 1) % n);
            TranslateAnimation slide = new TranslateAnimation(0, 0, getHeight(), 0);
            slide.setDuration(300);
            startAnimation(slide);
            handler.postDelayed(this, ROLL_MS);
        }
    };

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView view, int index);
    }

    public VerticalRollingTextView(Context context) {
        super(context);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        stop();
        this.adapter = adapter;
        show(0);
    }

    private void show(int i) {
        index = i;
        setText(adapter != null && adapter.getItemCount() > i ? adapter.getText(i) : "");
    }

    /** Starts rolling (again); with one text or none there is nothing to roll. */
    public void run() {
        stop();
        if (adapter != null && adapter.getItemCount() > 1) {
            handler.postDelayed(roll, ROLL_MS);
        }
    }

    public void stop() {
        handler.removeCallbacks(roll);
    }

    /** A tap reports the index of the text shown. */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && index < adapter.getItemCount()) {
                    listener.onItemClick(VerticalRollingTextView.this, index);
                }
            }
        });
    }
}
