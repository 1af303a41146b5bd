// Stand-in replacement for the XTabLayout library's tab strip: a horizontal row of text tabs bound
// to a support ViewPager (titles from getPageTitle, a tap turns the page, a page change marks its tab).
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF4CAF50;

    private final List<Tab> tabs = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final LinearLayout strip;
    private int mode = MODE_FIXED;
    private int selected = -1;
    private ViewPager pager;
    private OnTabSelectedListener listener;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position != selected) {
                select(position);
            }
        }
    };

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab of the strip. */
    public class Tab {
        private final int position;
        private final TextView view;

        Tab(int position, CharSequence text) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            int pad = dp(12);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            XTabLayout.this.select(position);
        }
    }

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        linePaint.setColor(SELECTED_COLOR);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (selected >= 0 && selected < getChildCount()) {
                    View v = getChildAt(selected);
                    canvas.drawRect(v.getLeft(), getHeight() - dp(2), v.getRight(), getHeight(), linePaint);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setTabMode(MODE_FIXED);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** MODE_FIXED: the tabs share the width equally; MODE_SCROLLABLE: each as wide as its text. */
    public void setTabMode(int mode) {
        this.mode = mode;
        setFillViewport(mode == MODE_FIXED);
        for (Tab t : tabs) {
            t.view.setLayoutParams(params());
        }
    }

    private LinearLayout.LayoutParams params() {
        return mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /** Builds one tab per page of the pager's adapter and keeps tab and page in step. */
    public void setupWithViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        tabs.clear();
        strip.removeAllViews();
        selected = -1;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab t = new Tab(i, adapter.getPageTitle(i));
            tabs.add(t);
            strip.addView(t.view, params());
        }
        select(viewPager.getCurrentItem());
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == selected) {
            if (listener != null) {
                listener.onTabReselected(tabs.get(position));
            }
            return;
        }
        int old = selected;
        selected = position;
        for (Tab t : tabs) {
            boolean on = t.position == position;
            t.view.setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
            t.view.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        }
        strip.invalidate();
        if (mode == MODE_SCROLLABLE) {
            smoothScrollTo(tabs.get(position).view.getLeft(), 0);
        }
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        if (listener != null) {
            if (old >= 0) {
                listener.onTabUnselected(tabs.get(old));
            }
            listener.onTabSelected(tabs.get(position));
        }
    }
}
