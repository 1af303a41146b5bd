package com.app.cx.mihoutao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Child 0 is the main button in the bottom-right corner (inside the padding); children 1..n are
 * the items, laid out on a quarter arc from straight up to straight left. A tap on the main button
 * opens or closes them; a tap on the dimmed rest closes them.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

    public enum Status {OPEN, CLOSE}

    public interface StatusChange {
        void arcMenuStatus(Status status);
    }

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    private Status mStatus = Status.CLOSE;
    private int mRadius;
    private StatusChange mStatusChange;
    private OnMenuItemClickListener mItemClickListener;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = (int) (100 * getResources().getDisplayMetrics().density);
    }

    public void setStatusChange(StatusChange statusChange) {
        mStatusChange = statusChange;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
            if (i > 0) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        if (main == null) {
            return;
        }
        int mw = main.getMeasuredWidth();
        int mh = main.getMeasuredHeight();
        int ml = getWidth() - getPaddingRight() - mw;
        int mt = getHeight() - getPaddingBottom() - mh;
        main.layout(ml, mt, ml + mw, mt + mh);
        int cx = ml + mw / 2;
        int cy = mt + mh / 2;
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i + 1);
            double angle = count == 1 ? 0 : Math.PI / 2 * i / (count - 1);
            int x = cx - (int) (mRadius * Math.sin(angle)) - item.getMeasuredWidth() / 2;
            int y = cy - (int) (mRadius * Math.cos(angle)) - item.getMeasuredHeight() / 2;
            item.layout(x, y, x + item.getMeasuredWidth(), y + item.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        toggleMenu();
        if (index > 0 && mItemClickListener != null) {
            mItemClickListener.onClick(v, index - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mStatus == Status.OPEN) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleMenu();
            }
            return true;
        }
        return false;
    }

    private void toggleMenu() {
        mStatus = mStatus == Status.OPEN ? Status.CLOSE : Status.OPEN;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(mStatus == Status.OPEN ? VISIBLE : GONE);
        }
        if (mStatusChange != null) {
            mStatusChange.arcMenuStatus(mStatus);
        }
    }
}
