/*
 * Draws two filled, overlapping wave bands across the lower part of the view and, once
 * startWaveAnimation is called, slides them sideways without end. onSizeChanged derives the number
 * of wave periods and the baseline from the view size. The animator writes a horizontal offset and
 * requests a redraw, and onDraw rebuilds both paths from that offset each frame. Detaching the
 * view cancels the animation.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.R;

public class WaveView extends View {
    private int mWaveCount;
    private int mWaveLength = 1000;


    private int mScreenHeight;
    private int mScreenWidth;
    private Paint mPaint1;
    private Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint3;
    private Path mPath1;
    private Path mPath2 = new Path();
    private Path mPath3;
    private int mCenterY;
    private int mOffset;
    private ValueAnimator animator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attr) {
        super(context, attr);
        mPaint2.setColor(getResources().getColor(R.color.agora_wave2));
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

        mPath3 = new Path();
        mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint3.setColor(getResources().getColor(R.color.agora_wave3));
        mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenHeight = h;
        mScreenWidth = w;
        // Enough wave periods to cover the width while shifting by up to one wave length
        mWaveCount = (int) Math.round(mScreenWidth / mWaveLength + 1.5);
        // The baseline sits at four fifths of the height, for example 400 for a 500 px tall view.
        mCenterY = mScreenHeight * 4 / 5;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null)
            animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath2.reset();
        // The path starts one wave length left of the offset, so the band still covers the left
        // edge as the offset moves right.
        mPath2.moveTo(-mWaveLength + mOffset, mCenterY);
        for (int i = 0; i < mWaveCount; i++) {
            // Each pass adds one period as two quadratic curves. A control point 60 px off the
            // baseline gives a trough or crest of 30 px at the curve's midpoint.
            mPath2.quadTo((-mWaveLength * 3 / 4) + i * mWaveLength + mOffset,
                    mCenterY + 60, (-mWaveLength / 2) + i * mWaveLength + mOffset,
                    mCenterY);
            mPath2.quadTo((-mWaveLength / 4) + i * mWaveLength + mOffset, mCenterY - 60,
                    i * mWaveLength + mOffset, mCenterY);
        }
        // Running down to the bottom corners and closing the path fills everything below the wave.
        mPath2.lineTo(mScreenWidth, mScreenHeight);
        mPath2.lineTo(0, mScreenHeight);
        mPath2.close();
        canvas.drawPath(mPath2, mPaint2);


        mPath3.reset();
        mPath3.moveTo(-mWaveLength + mOffset, mCenterY);
        for (int i = 0; i < mWaveCount; i++) {
            // This band has the same shape with twice the amplitude and the opposite phase, and is
            // drawn after the first band so it paints over it.
            mPath3.quadTo((-mWaveLength * 3 / 4) + i * mWaveLength + mOffset,
                    mCenterY - 120, (-mWaveLength / 2) + i * mWaveLength + mOffset,
                    mCenterY);
            mPath3.quadTo((-mWaveLength / 4) + i * mWaveLength + mOffset,
                    mCenterY + 120, i * mWaveLength + mOffset, mCenterY);

        }
        mPath3.lineTo(mScreenWidth, mScreenHeight);
        mPath3.lineTo(0, mScreenHeight);
        mPath3.close();
        canvas.drawPath(mPath3, mPaint3);
    }

    public void startWaveAnimation() {
        // Animating from 0 to one wave length makes the repeat seamless, because a shift of a
        // whole period draws the same curve; each cycle lasts 3 seconds.
        animator = ValueAnimator.ofInt(0, mWaveLength);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }
}
