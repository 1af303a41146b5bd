// Stand-in replacement for the RollViewPager library's page hint: a row of dots, one per page, the
// current page's dot drawn with makeFocusDrawable and the others with makeNormalDrawable.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class ShapeHintView extends LinearLayout {
    private Drawable focus;
    private Drawable normal;

    public ShapeHintView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public abstract Drawable makeFocusDrawable();

    public abstract Drawable makeNormalDrawable();

    /** Builds one dot per page. */
    public void initView(int length) {
        removeAllViews();
        focus = makeFocusDrawable();
        normal = makeNormalDrawable();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(new ImageView(getContext()), lp);
        }
        setCurrent(0);
    }

    /** Marks the dot of the given page. */
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(copy(i == current ? focus : normal));
        }
    }

    private static Drawable copy(Drawable d) {
        return d == null || d.getConstantState() == null ? d : d.getConstantState().newDrawable();
    }
}
