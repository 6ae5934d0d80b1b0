/*
 * Takes over the horizontal bar renderer's data-set drawing only when rounded corners are on;
 * otherwise the superclass draws. The rounded path fills the data set's bar buffer itself and maps
 * it to pixels with the transformer of the set's axis. It then draws each bar that touches the
 * content area as a rounded rectangle, reusing the two RectF fields on every draw.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Horizontal bar renderer that can draw the bars with rounded corners.
 */
public class RoundedBarRenderer extends HorizontalBarChartRenderer {

    private boolean roundedCorners = false;
    /**
     * Radii are in the same pixel units as the transformed buffer and default to 3.
     */
    private float cornerRadiusX = 3f;
    private float cornerRadiusY = 3f;
    private final RectF barRect = new RectF();
    private final RectF contentRect = new RectF();

    public RoundedBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setCornerRadius(float radiusX, float radiusY) {
        this.cornerRadiusX = radiusX;
        this.cornerRadiusY = radiusY;
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        if (!roundedCorners) {
            super.drawDataSet(c, dataSet, index);
            return;
        }
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        // Phases, bar space and inversion must be set on each draw before feed, so the buffer
        // follows a running animation and the current axis state.
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setBarSpace(dataSet.getBarSpace());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);

        contentRect.set(mViewPortHandler.getContentRect());
        // Each bar takes four floats (left, top, right, bottom), so j / 4 is the entry index.
        // Three bars fill 12 values and j runs 0, 4, 8.
        for (int j = 0; j < buffer.size(); j += 4) {
            barRect.set(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
            // Sorting puts left <= right and top <= bottom, which negative values or an inverted
            // axis can reverse; intersects and drawRoundRect need that order.
            barRect.sort();
            if (!RectF.intersects(barRect, contentRect)) {
                continue;
            }
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRoundRect(barRect, cornerRadiusX, cornerRadiusY, mRenderPaint);
        }
    }
}
