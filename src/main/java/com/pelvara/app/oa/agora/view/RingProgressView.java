/*
 * Draws a ring with a track in one colour and, over it, an arc in a second colour whose length is
 * progress out of 100, starting at 12 o'clock and running clockwise. The two colours come from
 * styled attributes at construction. onLayout derives the stroke width from the measured width and
 * creates the paint. setProgress redraws at once, while runAnimate and restartAnimate drive
 * setProgress from 0 up to a target through a ValueAnimator.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelvara.app.oa.R;

public class RingProgressView extends View {

    int roundColor;
    int roundProgressColor;
    private Paint mPaint;
    // 最大进度
    private final float maxProgress = 100;
    // 当前进度
    private float progress = 0;
    private float mStrokeWidth = 40;
    /**
     * Records the most recent animation target passed to runAnimate or restartAnimate.
     */
    private float mLastProgress = -1;
    private int mWidth;
    private int mHeight;

    private RectF mOval = new RectF();

    private ValueAnimator mAnimator;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressView);
        // Styleable index 0 is the track colour and index 1 the progress colour, defaulting to
        // dark grey and dark red.
        roundColor = typedArray.getColor(0, getResources().getColor(android.R.color.darker_gray));
        roundProgressColor = typedArray.getColor(1, getResources().getColor(android.R.color.holo_red_dark));
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        initValue();
        // The paint is created here, so onDraw relies on layout having run before the first draw.
        setupPaint();
    }

    private void initValue() {
        // One twentieth of the width; a 200 px wide view gets a 10 px stroke.
        mStrokeWidth = mWidth / 20f;
    }

    private void setupPaint() {
        mPaint = new Paint();
        //设置画笔属性
        mPaint.setAntiAlias(true);
        mPaint.setColor(roundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制圆环轨道
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(roundColor);
        // The radius is inset by half the stroke so the stroke stays inside the bounds. For a
        // width of 200 and a stroke of 10, the radius is 95 and the outer edge reaches 100.
        canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f - mStrokeWidth / 2, mPaint);
        //绘制进度
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.BEVEL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(roundProgressColor);
        // The same half-stroke inset keeps the arc on top of the track. A start angle of -90 is 12
        // o'clock, and progress 25 gives a 90° sweep that ends at 3 o'clock.
        mOval.set(0f + mStrokeWidth / 2, 0f + mStrokeWidth / 2, mWidth - mStrokeWidth / 2, mHeight - mStrokeWidth / 2);
        //设置圆弧(无填充)
        canvas.drawArc(mOval, -90, 360 * (progress / maxProgress), false, mPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate requests a redraw from any thread; each animator frame passes through
        // here.
        postInvalidate();
    }

    public void restartAnimate(float progress) {
        this.mLastProgress = progress;
        cancelAnimate();
        // Resetting to 0 first makes the ring visibly empty before it fills again, even if the
        // target is unchanged.
        setProgress(0);
        runAnimate(this.mLastProgress);
    }

    public void runAnimate(float progress) {
        cancelAnimate();
        this.mLastProgress = progress;
        // Always animates up from 0, not from the current progress.
        mAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0, progress);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                setProgress(value);
            }
        });
        // Allows 33 ms per unit of progress: 100 takes 3300 ms, 50 takes 1650 ms, and 0 finishes
        // at once.
        mAnimator.setDuration((long) (33f * progress));
        mAnimator.start();
    }

    public void cancelAnimate() {
        if (mAnimator != null) {
            // A cancelled animation leaves the ring at the last value it reached.
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
            }
        }
    }

}
