// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.PieChartRenderer), not served: draws the slices from the chart's angles and the hole (plain: no texts).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {

    protected PieChart mChart;

    protected Paint mHolePaint;

    protected Paint mTransparentCirclePaint;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setAlpha(105);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        PieData pieData = mChart.getData();
        if (pieData == null || pieData.getDataSet() == null) {
            return;
        }
        drawDataSet(c, pieData.getDataSet());
    }

    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        float[] drawAngles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        RectF circleBox = mChart.getCircleBox();
        for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
            float sliceAngle = drawAngles[j] * mAnimator.getPhaseY();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawArc(circleBox, angle, sliceAngle, true, mRenderPaint);
            angle += sliceAngle;
        }
    }

    /**
     * Empty here; the library draws the slice values and x labels as text.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    /**
     * Draws the hole in the middle.
     */
    @Override
    public void drawExtras(Canvas c) {
        // Only the two circles are drawn here; the library also draws the center text when it is
        // enabled.
        if (!mChart.isDrawHoleEnabled()) {
            return;
        }
        PointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        mTransparentCirclePaint.setColor(mChart.getTransparentCircleColor());
        mTransparentCirclePaint.setAlpha(mChart.getTransparentCircleAlpha());
        c.drawCircle(center.x, center.y, radius / 100f * mChart.getTransparentCircleRadius(), mTransparentCirclePaint);
        mHolePaint.setColor(mChart.getHoleColor());
        c.drawCircle(center.x, center.y, radius / 100f * mChart.getHoleRadius(), mHolePaint);
    }

    /**
     * Empty here, so a highlighted slice looks like the others; the library draws it pushed
     * outward by the set's selection shift.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
