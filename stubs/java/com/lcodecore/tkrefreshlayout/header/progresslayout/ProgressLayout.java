// Stand-in replacement for the TwinklingRefreshLayout library's progress header: a spinning arc
// drawn in code, cycling through the colours given to setColorSchemeColors.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressLayout extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {0xFF4CAF50};
    private int angle;

    public ProgressLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = getWidth() / 4f;
        oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        paint.setColor(colors[(angle / 360) % colors.length]);
        canvas.drawArc(oval, angle % 360, 270, false, paint);
        if (isShown()) {
            // one step per frame while visible: the arc keeps turning, the colour changes each turn
            angle = (angle + 12) % (360 * colors.length);
            postInvalidateDelayed(16);
        }
    }
}
