/*
 * Draws a row of outlined dots, one for each page, and a filled dot that slides between them as a
 * ViewPager scrolls. initData registers a page-change listener whose scroll callbacks go to
 * invalidateValue, which stores the shifted page index and the fractional offset and then redraws.
 * onMeasure centres the row in the measured width, and onDraw paints both layers from that shared
 * state. onCountChange recomputes the row for a new page count and moves the dot back to the first
 * page.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * 表情滑动圆点
 */
public class EmotionPagerIndicator extends View {
    private float positionOffset;
    private int beginCircle;
    private int width;
    private int currentPosition = 0;
    private int pageCount;
    private int pageOffset;

    private int bgColor = Color.parseColor("#CCCCCC");
    private int circleColor = Color.parseColor("#CCCCCC");

    private int divWidth = AndroidUtils.dipToPx(15.0F);
    private int bgR = AndroidUtils.dipToPx(3.0F);
    private int circleR = AndroidUtils.dipToPx(4.0F);


    private ViewPager viewPager;

    private Paint paint = new Paint();

    public EmotionPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public void initData(ViewPager viewPager, int pageCount, int pageOffset) {
        this.pageCount = pageCount;
        this.pageOffset = pageOffset;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                invalidateValue(positionOffset, position);

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        invalidate();
    }

    private void invalidateValue(float positionOffset, int position) {
        this.positionOffset = positionOffset;
        // Subtracting pageOffset lets the dots cover a page range that starts after the pager's
        // first page: position 5 with pageOffset 3 puts the dot on the third dot.
        currentPosition = position - pageOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Centres the span between the first and last dot centres: with a width of 300 px, 4 pages
        // and divWidth 45 px, the span is 135 and the first centre sits at 82.
        beginCircle = (width - (pageCount - 1) * divWidth) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStrokeWidth(AndroidUtils.dipToPx(1.0F));
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(beginCircle + divWidth * i, getHeight() / 2, bgR, paint);
        }
        paint.setColor(circleColor);
        paint.setStrokeWidth(AndroidUtils.dipToPx(1.0F));
        paint.setStyle(Paint.Style.FILL);
        // The filled dot moves linearly with the scroll: at currentPosition 1 and offset 0.5 it
        // sits halfway between the second and third outline centres.
        canvas.drawCircle(beginCircle + currentPosition * divWidth + divWidth * positionOffset, getHeight() / 2, circleR, paint);

    }

    public void onCountChange(int count, int pageOffset) {
        pageCount = count;
        this.pageOffset = pageOffset;
        // Reuses the width saved by the last onMeasure, so the row is recentred without waiting
        // for a new measure pass.
        beginCircle = (width - (pageCount - 1) * divWidth) / 2;
        currentPosition = 0;
        positionOffset = 0;
        invalidate();

    }
}
