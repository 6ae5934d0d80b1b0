// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.XAxisRenderer), not served: draws the x labels (every modulus-th one), the axis line and grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
    }

    /**
     * Takes the x labels; unless the modulus was set, it makes the labels fit the width.
     */
    public void computeAxis(float xValMaximumLength, List<String> xValues) {
        mXAxis.setValues(xValues);
        if (!mXAxis.isAxisModulusCustom()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            float labelWidth = mAxisLabelPaint.measureText("W") * (xValMaximumLength + mXAxis.getSpaceBetweenLabels());
            int count = xValues == null ? 0 : xValues.size();
            float width = mViewPortHandler.contentWidth();
            int modulus = 1;
            if (width > 0 && count > 0 && labelWidth > 0) {
                modulus = (int) Math.ceil(count * labelWidth / width);
            }
            mXAxis.mAxisLabelModulus = Math.max(modulus, 1);
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        // Every position other than TOP is treated as bottom here; the library also draws labels
        // on both sides for BOTH_SIDED and inside the content for the inside positions.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mViewPortHandler.contentTop() - mXAxis.getYOffset()
                : mViewPortHandler.contentBottom() + mXAxis.getYOffset() + mXAxis.getTextSize();
        drawLabels(c, y, new PointF(0.5f, 1.0f));
    }

    /**
     * Draws the labels at their x positions, on the line pos.
     */
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        List<String> values = mXAxis.getValues();
        if (values == null) {
            return;
        }
        float[] position = new float[2];
        for (int i = 0; i < values.size(); i += Math.max(mXAxis.mAxisLabelModulus, 1)) {
            position[0] = i;
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            if (mViewPortHandler.isInBoundsX(position[0])) {
                drawLabel(c, values.get(i), i, position[0], pos, anchor, 0f);
            }
        }
    }

    /**
     * anchor and angleDegrees are ignored here, so labels are never rotated; the library places
     * the text by the anchor and rotates it by the angle.
     */
    protected void drawLabel(Canvas c, String label, int xIndex, float x, float y, PointF anchor, float angleDegrees) {
        if (label != null) {
            c.drawText(label, x, y, mAxisLabelPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        // BOTH_SIDED gives only the bottom line here; the library draws the axis line at top and
        // bottom.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        List<String> values = mXAxis.getValues();
        if (values == null) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        float[] position = new float[2];
        for (int i = 0; i < values.size(); i += Math.max(mXAxis.mAxisLabelModulus, 1)) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);
            if (mViewPortHandler.isInBoundsX(position[0])) {
                c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }
}
