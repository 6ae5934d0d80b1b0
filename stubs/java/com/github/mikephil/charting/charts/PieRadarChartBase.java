// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.charts.PieRadarChartBase), not served: a round chart that can be turned; angles of touch points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;
import com.github.mikephil.charting.utils.Utils;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    /** The rotation in degrees, normalised to [0, 360). */
    private float mRotationAngle = 270f;

    /** The rotation as set. */
    private float mRawRotationAngle = 270f;

    protected boolean mRotateEnabled = true;

    /** Smallest offset of the content from the view's edges, in dp. */
    protected float mMinOffset = 0.f;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mChartTouchListener = new PieRadarChartTouchListener(this);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        mLegendRenderer.computeLegend(mData);
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(
                Math.max(minOffset, getExtraLeftOffset()),
                Math.max(minOffset, getExtraTopOffset()),
                Math.max(minOffset, getExtraRightOffset()),
                Math.max(minOffset, getExtraBottomOffset()));
    }

    /**
     * The angle of the point around the centre, 0 at the right, growing clockwise.
     */
    public float getAngleForPoint(float x, float y) {
        PointF c = getCenterOffsets();
        double tx = x - c.x;
        double ty = y - c.y;
        double length = Math.sqrt(tx * tx + ty * ty);
        if (length == 0) {
            return 0f;
        }
        double r = Math.acos(ty / length);
        float angle = (float) Math.toDegrees(r);
        if (x > c.x) {
            angle = 360f - angle;
        }
        angle = angle + 90f;
        if (angle > 360f) {
            angle = angle - 360f;
        }
        return angle;
    }

    /**
     * Distance of the point from the centre, in pixels.
     */
    public float distanceToCenter(float x, float y) {
        PointF c = getCenterOffsets();
        float dx = x - c.x;
        float dy = y - c.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The index of the slice (or radar point) at this angle, -1 if none.
     */
    public abstract int getIndexForAngle(float angle);

    public abstract float getRadius();

    public void setRotationAngle(float angle) {
        mRawRotationAngle = angle;
        mRotationAngle = Utils.getNormalizedAngle(mRawRotationAngle);
    }

    public float getRawRotationAngle() {
        return mRawRotationAngle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public float getDiameter() {
        return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight());
    }

}
