/*
 * Draws a centered bitmap with a line of text below it and, while running, keeps spawning circles
 * that grow from an initial radius toward a maximum radius while fading out. start runs a Runnable
 * that adds a circle and reposts itself every mSpeed milliseconds until stop clears mIsRunning.
 * onDraw removes circles older than mDuration, paints the rest, and schedules another frame 10 ms
 * later while any remain. Each circle's radius and alpha come from its age as a fraction of
 * mDuration, shaped by the interpolator. An explicit setMaxRadius wins over the size-based maximum
 * computed in onSizeChanged.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类功能说明：波纹扩散view
 */
public class LocationWaveView extends View {

    private Context mContext;

    private Paint mPaint;
    private float mMaxRadius;
    private float mMaxRadiusRate = 0.9f;
    private boolean mIsRunning;
    private long mLastCreateTime;
    private long mDuration = 1500;
    /**
     * Set by setMaxRadius so that onSizeChanged no longer replaces the explicit value.
     */
    private boolean mMaxRadiusSet;
    /**
     * Interval in milliseconds between new circles, used both as the repost delay and as the
     * minimum gap checked in newCircle.
     */
    private int mSpeed = 1000;
    private Interpolator mInterpolator = new LinearInterpolator();
    private List<WaveCircle> mCircleList = new ArrayList<>();
    private Bitmap mCenterBitmap;
    private Paint mCenterPaint;
    private float mInitialRadius;
    /**
     * mX and mY hold the center bitmap's width and height, used to center it and to place the text
     * below it.
     */
    private float mX;
    private float mY;
    private TextPaint mTextPaint;
    private float mTextMargin;
    private String mText;

    public LocationWaveView(Context context) {
        this(context, null);
    }

    public LocationWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        setStyle(Paint.Style.STROKE);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.od_ic_turn_off);

        // Integer division on the width: a 40 px wide bitmap gives 20 + 15 = 35 px, so circles
        // start just outside the icon.
        mInitialRadius = mCenterBitmap.getWidth() / 2 + 15;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(AndroidUtils.dipToPx(12f));
        mTextPaint.setColor(mContext.getResources().getColor(R.color.od_map_red_line));
        mX = mCenterBitmap.getWidth();
        mY = mCenterBitmap.getHeight();

        mTextMargin = AndroidUtils.dipToPx(23f);
        mText = mContext.getResources().getString(R.string.od_field_location_end);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // Half of the smaller side, scaled by the rate: a 400 x 300 view with rate 0.9 gives
            // 300 * 0.9 / 2 = 135 px.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2f;
        }

    }

    /**
     * Takes effect only on the next size change, and not at all once setMaxRadius has been called.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        mMaxRadiusRate = maxRadiusRate;
    }

    public void setColor(int resourceColor) {
        mPaint.setColor(resourceColor);
    }

    public void start() {
        // The guard keeps repeated start calls from launching extra Runnable chains.
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    public void stop() {
        // A Runnable already posted still runs once, sees the cleared flag and does not repost.
        // Clearing the list means the next pending frame draws no circles and stops rescheduling.
        mIsRunning = false;
        mCircleList.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is centered horizontally, with its baseline mTextMargin below the bitmap's
        // bottom edge.
        canvas.drawText(mText, getWidth() / 2 - mTextPaint.measureText(mText) / 2
                , getHeight() / 2 + mY / 2f + mTextMargin, mTextPaint);

        canvas.drawBitmap(mCenterBitmap, getWidth() / 2 - mX / 2f, getHeight() / 2 - mY / 2f, mCenterPaint);

        Iterator<WaveCircle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            WaveCircle circle = iterator.next();
            // Expired circles are removed through the iterator itself, which avoids a
            // ConcurrentModificationException during the loop.
            if (System.currentTimeMillis() - circle.createTime < mDuration) {
                // The alpha is set again for each circle, so any alpha in a color passed to
                // setColor is replaced.
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.getRadius(), mPaint);
            } else {
                iterator.remove();
            }
        }

        if (mCircleList.size() > 0) {
            // The redraw loop ends once the list is empty; the next newCircle call restarts it
            // through invalidate.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        mInitialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // If stop and start follow each other before the old post fires, two chains can run. This
        // time check keeps them from adding circles more often than every mSpeed milliseconds.
        if (currentTime - mLastCreateTime >= mSpeed) {
            WaveCircle circle = new WaveCircle();
            mCircleList.add(circle);
            invalidate();
            mLastCreateTime = currentTime;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

    private class WaveCircle {
        private long createTime;

        public WaveCircle() {
            createTime = System.currentTimeMillis();
        }

        public int getAlpha() {
            // Age over duration runs from 0 toward 1 while a circle is drawn. With the default
            // 1500 ms and a linear interpolator, a circle 750 ms old gets alpha (int) 127.5 = 127
            // and a radius halfway between the initial and the maximum.
            float percent = (System.currentTimeMillis() - createTime) * 1.0f / mDuration;
            return (int) (255 * (1 - mInterpolator.getInterpolation(percent)));
        }

        public float getRadius() {
            float percent = (System.currentTimeMillis() - createTime) * 1.0f / mDuration;
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }
}
