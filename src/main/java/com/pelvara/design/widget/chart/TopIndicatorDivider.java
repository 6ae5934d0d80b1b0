/*
 * Draws a horizontal divider along its top edge with a downward V-shaped notch whose tip is at
 * mArrowX; the notch is as deep as the view is tall and twice as wide. updateIndicator moves the
 * tip to a chart x plus a fixed offset, and the tip can also be centred at once or on the next
 * measure pass.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TopIndicatorDivider extends View {

    private float mArrowX = 200f;
    private float offset = 0;
    private Paint mPaint;
    private int mWidth = 0;
    private int mHeight = 20;
    private boolean mDrawFromCenter = false;

    public TopIndicatorDivider(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#cccccc"));
        mPaint.setStrokeWidth(2f);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#cccccc"));
        mPaint.setStrokeWidth(2f);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#cccccc"));
        mPaint.setStrokeWidth(2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (mDrawFromCenter) {
            // Centres the tip from the measured width once, then clears the flag so later measures
            // keep any position set meanwhile.
            mArrowX = mWidth >> 1;
            mDrawFromCenter = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With height 20 and tip at 200: a flat line from 0 to 180, down to (200, 20), back up to
        // (220, 0), then flat to the width.
        float from = mArrowX - mHeight;
        float end = mArrowX + mHeight;
        canvas.drawLine(0, 0, from, 0, mPaint);
        canvas.drawLine(from, 0, mArrowX, mHeight, mPaint);
        canvas.drawLine(mArrowX, mHeight, end, 0, mPaint);
        canvas.drawLine(end, 0, mWidth, 0, mPaint);

    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void drawArrowFromCenter(boolean drawFromCenter) {
        // The flag is read only in onMeasure, so centring happens on the next measure pass, not
        // through this invalidate.
        this.mDrawFromCenter = drawFromCenter;
        invalidate();
    }

    public void updateIndicator(float x) {
        this.mArrowX = offset + x;
        invalidate();
    }

    public void positionArrowCenter() {
        // Uses the laid-out width; before layout that width is 0 and the tip moves to 0.
        this.mArrowX = getWidth() / 2;
        invalidate();
    }
}
