/*
 * Draws one dot per page in a row centred in the view, painting the dot at currentItem in the
 * selected colour. setCircleCount fixes how many dots there are, and setCurrentItem moves the
 * highlight; setViewPager calls it once, and a MyViewPager calls it on each page change. Sizes are
 * scaled by screen density, so the dots keep their size in dp.
 */
package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled darker.
 */
public class CirclePagerIndicator extends View {

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF666666;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int currentItem;

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3 dp and gap 8 dp; at density 2 that is 6 px and 16 px.
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        // The count changes the measured width, so a new layout is needed and not only a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Starts at the pager's current page; a {@link MyViewPager} given this indicator moves it on.
     */
    public void setViewPager(ViewPager viewPager) {
        setCurrentItem(viewPager.getCurrentItem());
    }

    void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row width plus padding. At density 2 with five dots this is 5*12 + 4*16 = 124, plus 1
        // for the cast's truncation, giving 125; zero dots give only the padding plus 1.
        int width = (int) (getPaddingLeft() + getPaddingRight() + circleCount * 2 * radius
                + Math.max(0, circleCount - 1) * spacing + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleCount <= 0) {
            return;
        }
        // The row width again, from which x starts so the row is centred in whatever width the
        // parent gave. An index with no dot leaves every dot unselected.
        float total = circleCount * 2 * radius + (circleCount - 1) * spacing;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentItem ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
