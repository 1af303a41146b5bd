// Stand-in replacement for the TwinklingRefreshLayout library's pull-to-refresh layout: wraps the
// list or grid declared inside it; pulling down while that child is at its top and releasing past
// the threshold calls onRefresh, pulling up at its end calls onLoadMore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    /** Finger travel (dp) a pull must reach before release to refresh or load more. */
    public static final int PULL_DP = 64;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float threshold;
    private RefreshListenerAdapter listener;
    private View header;
    private boolean enableLoadmore = true;
    private boolean floatRefresh;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int mode; // 1 pulling down, -1 pulling up, 0 neither

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** The view shown at the top while pulling down and refreshing. */
    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        if (view != null) {
            view.setVisibility(refreshing ? VISIBLE : GONE);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    /** true: the header floats over the content, which stays put while pulling down. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /** There is no fling overscroll here, so there is nothing extra to show or hide. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Refreshes as if pulled: onRefresh runs on the main looper's next turn, after the caller's set-up. */
    public void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Ends the refresh: the header hides. */
    public void finishRefreshing() {
        refreshing = false;
        pull(0);
    }

    public void finishLoadmore() {
        loading = false;
        pull(0);
    }

    private void refresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        pull(0);
        listener.onRefresh(this);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != header && c.getVisibility() == VISIBLE) {
                return c;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View t = target();
        if (t instanceof AbsListView) {
            return ((AbsListView) t).canScrollList(direction);
        }
        return t != null && t.canScrollVertically(direction);
    }

    /** Starts a pull once the finger passed the slop toward an edge the child has reached. */
    private boolean decide(float dy) {
        if (mode == 0 && !refreshing && !loading) {
            if (dy > touchSlop && !canScroll(-1)) {
                mode = 1;
            } else if (dy < -touchSlop && enableLoadmore && !canScroll(1)) {
                mode = -1;
            }
        }
        return mode != 0;
    }

    /** Moves the content (or the floating header) by half the finger travel. */
    private void pull(float dy) {
        float d = dy / 2;
        if (header != null) {
            header.setVisibility(refreshing || d > 0 ? VISIBLE : GONE);
            header.setTranslationY(floatRefresh && d > 0 ? Math.min(d, threshold) : 0);
        }
        View t = target();
        if (t != null) {
            t.setTranslationY(floatRefresh && d > 0 ? 0 : d);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            mode = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && decide(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (decide(dy)) {
                    pull(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int m = mode;
                mode = 0;
                pull(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                    if (m == 1) {
                        refresh();
                    } else if (m == -1 && listener != null) {
                        loading = true;
                        listener.onLoadMore(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
