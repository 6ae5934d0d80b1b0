// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.YAxisRenderer), not served: computes a y axis' range and draws its labels, line and grid.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mYAxis = yAxis;
    }

    public void computeAxis(float yMin, float yMax) {
        mYAxis.calculate(yMin, yMax);
    }

    private float axisX() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.offsetLeft() : mViewPortHandler.contentRight();
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // The label position setting is ignored here and labels always sit outside the axis line;
        // the library can also place them inside the chart.
        float x = left ? axisX() - mYAxis.getXOffset() : axisX() + mYAxis.getXOffset();
        float[] position = new float[2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            position[0] = 0f;
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);
            // The baseline sits on the entry's pixel y here; the library shifts it by part of the
            // text height to centre the label on the value.
            c.drawText(mYAxis.getFormattedLabel(i), x, position[1], mAxisLabelPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        c.drawLine(axisX(), mViewPortHandler.contentTop(), axisX(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
        float[] position = new float[2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);
            c.drawLine(mViewPortHandler.contentLeft(), position[1], mViewPortHandler.contentRight(), position[1], mGridPaint);
        }
    }
}
