/*
 * Draws a pill-shaped bar inside the padding. First comes a fully rounded track, then the same
 * rectangle cut at the right to the filled share and drawn with the progress paint. The setters
 * only store values and invalidate; onDraw derives all the geometry from the current size and
 * padding.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar: the share currentCount / maxCount of its width is filled with the
 * progress colour, the rest with a light track. A max of 0 or less draws an empty bar.
 */
public class CrmProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * With the default maximum of 100, the current count reads as a percentage.
     */
    private float maxCount = 100f;
    private int currentCount;

    public CrmProgressView(Context context) {
        this(context, null);
    }

    public CrmProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#F2F4F8"));
        progressPaint.setColor(Color.parseColor("#57B7FC"));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A corner radius of half the height makes both ends semicircles.
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // A current count of zero or less draws only the track.
        if (maxCount > 0 && currentCount > 0) {
            // The share is clamped at 1, so a count above the maximum fills the bar exactly. For
            // example, 30 of 120 on a 400 pixel bar gives 0.25, which is 100 pixels.
            float share = Math.min(1f, currentCount / maxCount);
            // Only the right edge moves, so the fill shares the track's rounded left end.
            rect.right = getPaddingLeft() + width * share;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
