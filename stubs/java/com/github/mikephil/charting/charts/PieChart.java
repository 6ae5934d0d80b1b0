// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.charts.PieChart), not served: slices whose angles come from each value's share of the sum.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends PieRadarChartBase<PieData> {

    /** The box the pie is drawn in. */
    private RectF mCircleBox = new RectF();

    /** The angle each slice covers. */
    private float[] mDrawAngles = new float[0];

    /** The angle at which each slice ends, counted from the rotation angle. */
    private float[] mAbsoluteAngles = new float[0];

    private boolean mDrawHole = true;

    private boolean mDrawSliceText = true;

    private boolean mUsePercentValues = false;

    private boolean mDrawCenterText = true;

    private CharSequence mCenterText = "";

    /** Hole radius, in percent of the pie's radius. */
    private float mHoleRadiusPercent = 50f;

    /** Radius of the translucent circle around the hole, in percent of the pie's radius. */
    protected float mTransparentCircleRadiusPercent = 55f;

    private int mHoleColor = Color.WHITE;

    private int mTransparentCircleColor = Color.WHITE;

    private int mTransparentCircleAlpha = 105;

    private float mMaxAngle = 360f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        mLegendRenderer.renderLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    @Override
    protected void calculateOffsets() {
        super.calculateOffsets();
        if (mData == null) {
            return;
        }
        float diameter = getDiameter();
        float radius = diameter / 2f;
        PointF c = getCenterOffsets();
        float shift = mData.getDataSet() == null ? 0f : mData.getDataSet().getSelectionShift();
        mCircleBox.set(c.x - radius + shift, c.y - radius + shift, c.x + radius - shift, c.y + radius - shift);
    }

    @Override
    protected void calcMinMax() {
        calcAngles();
    }

    /**
     * Each slice covers its absolute value's share of the sum of 360 degrees.
     */
    private void calcAngles() {
        IPieDataSet set = mData.getDataSet();
        int count = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[count];
        mAbsoluteAngles = new float[count];
        float yValueSum = mData.getYValueSum();
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            mDrawAngles[j] = calcAngle(Math.abs(e.getVal()), yValueSum);
            mAbsoluteAngles[j] = j == 0 ? mDrawAngles[j] : mAbsoluteAngles[j - 1] + mDrawAngles[j];
        }
    }

    private float calcAngle(float value, float yValueSum) {
        // With a zero sum this stub returns 0 for every slice. The library's calcAngle divides
        // without this check.
        if (yValueSum == 0f) {
            return 0f;
        }
        return value / yValueSum * mMaxAngle;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        PointF center = getCenterCircleBox();
        float r = getRadius();
        float off = r / 10f * 3.6f;
        if (isDrawHoleEnabled()) {
            off = (r - (r / 100f * getHoleRadius())) / 2f;
        }
        r -= off;
        int index = e.getXIndex();
        // An x index past the angle arrays falls back to 0 here. The library indexes the arrays
        // directly and would throw an ArrayIndexOutOfBoundsException instead.
        float offset = index < mDrawAngles.length ? mDrawAngles[index] / 2f : 0f;
        float end = index < mAbsoluteAngles.length ? mAbsoluteAngles[index] : 0f;
        double angle = Math.toRadians((getRotationAngle() + end - offset) * mAnimator.getPhaseY());
        return new float[]{(float) (r * Math.cos(angle) + center.x), (float) (r * Math.sin(angle) + center.y)};
    }

    /**
     * The slice at this angle, taking the rotation into account; -1 if none.
     */
    @Override
    public int getIndexForAngle(float angle) {
        float a = Utils.getNormalizedAngle(angle - getRotationAngle());
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (mAbsoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    public float[] getAbsoluteAngles() {
        return mAbsoluteAngles;
    }

    @Override
    public float getRadius() {
        // When the box has not been set yet, this stub falls back to half the content diameter.
        // The library always takes the smaller half-side of the box, which is 0 for a box that is
        // still unset.
        if (mCircleBox == null || mCircleBox.isEmpty()) {
            return getDiameter() / 2f;
        }
        return Math.min(mCircleBox.width() / 2f, mCircleBox.height() / 2f);
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public PointF getCenterCircleBox() {
        return new PointF(mCircleBox.centerX(), mCircleBox.centerY());
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    /** Radius in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public int getTransparentCircleColor() {
        return mTransparentCircleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public int getTransparentCircleAlpha() {
        return mTransparentCircleAlpha;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

}
