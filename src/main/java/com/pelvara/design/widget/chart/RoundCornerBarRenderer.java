/*
 * Draws bar data sets and their highlights, optionally as rounded rectangles with configurable
 * radii. drawDataSet fills the library's bar buffer, maps it to pixels and draws each visible bar;
 * with several colours it keeps very short stack segments visible at a minimum height.
 * drawHighlighted builds each highlight rectangle and an optional arrow in value space, then maps
 * them to pixels. The corner flag and radii are fields read on every draw, so setters apply from
 * the next redraw.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class RoundCornerBarRenderer extends BarChartRenderer {

    /**
     * Off by default; the radii are pixels because they are applied to rectangles already mapped
     * to screen coordinates.
     */
    private boolean roundedCorners = false;
    private float cornerRadiusX = 3f;
    private float cornerRadiusY = 3f;

    public RoundCornerBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();


        List<BarEntry> entries = ((BarDataSet) dataSet).getYVals();

        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setBarSpace(dataSet.getBarSpace());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        // After feed the buffer holds four floats per bar (left, top, right, bottom) in value
        // units; the next call converts them in place to pixels.
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        // if multiple colors
        if (dataSet.getColors().size() > 1) {

            for (int j = 0; j < buffer.size(); j += 4) {

                // Bars whose right edge lies left of the viewport are skipped, and the first bar
                // starting past the right edge ends the loop, as later bars lie further right.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2],
                            mViewPortHandler.contentBottom(), mShadowPaint);
                }

                // Colours are picked per bar, so in a stacked set each segment takes a colour by
                // its position in the buffer.
                mRenderPaint.setColor(dataSet.getColor(j / 4));

                RectF rect = new RectF();
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];
                // Rounding is used only when the bar is at least twice the vertical radius tall; a
                // shorter bar falls through to the flat path.
                if (roundedCorners && !(Math.abs(rect.bottom - rect.top) < cornerRadiusY * 2)) {
                    c.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mRenderPaint);
                } else {
                    if (entries != null) {
                        // very short non-zero stack segments are drawn with a minimum height
                        int entryId = j / 4 / dataSet.getStackSize();
                        if (Math.abs(rect.bottom - rect.top) < 2.5f && entries.get(entryId).getPositiveSum() > 0) {
                            int stackId = j / 4 % dataSet.getStackSize();
                            // A zero segment in an entry with a positive total is left undrawn,
                            // though its shadow has already been painted.
                            if (entries.get(entryId).getVals()[stackId] == 0) {
                                continue;
                            }
                            rect.top = rect.bottom - 2.5f;
                            c.drawRect(rect, mRenderPaint);
                        } else {
                            c.drawRect(rect, mRenderPaint);
                        }

                    } else {
                        c.drawRect(rect, mRenderPaint);
                    }
                }
            }

        } else {

            // One colour serves every bar here, and the height check of the branch above is not
            // applied, so rounding covers bars of any height.
            mRenderPaint.setColor(dataSet.getColor());

            for (int j = 0; j < buffer.size(); j += 4) {

                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2],
                            mViewPortHandler.contentBottom(), mShadowPaint);
                }

                RectF rect = new RectF();
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];
                if (!roundedCorners) {
                    c.drawRect(rect, mRenderPaint);
                } else {
                    c.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        BarData barData = mChart.getBarData();

        for (Highlight high : indices) {

            int xIndex = high.getXIndex(); // get the x-position

            int dataSetIndex = high.getDataSetIndex();
            BarDataSet set = (BarDataSet) barData.getDataSetByIndex(dataSetIndex);

            if (set == null || !set.isHighlightEnabled())
                continue;

            float barspaceHalf = set.getBarSpace() / 2f;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            // Alpha is set for each highlight because the arrow below switches the same paint to
            // opaque.
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // Skips indices beyond the part of the x range revealed by the x animation phase, with
            // the chart's x maximum divided by the number of data sets.
            if (xIndex < 0 || xIndex >= mChart.getXChartMax() * mAnimator.getPhaseX() / barData.getDataSetCount())
                continue;

            BarEntry e = set.getEntryForXIndex(xIndex);

            if (e == null || e.getXIndex() != xIndex)
                continue;

            float groupspace = mChart.getBarData().getGroupSpace();
            boolean isStack = high.getStackIndex() >= 0;

            // Each x index takes one slot per data set plus one group space. With 2 sets, group
            // space 0.8, x index 3 and set 1: 6 + 1 + 0.4 + 2.4 = 9.8.
            float x = xIndex * barData.getDataSetCount() + dataSetIndex + groupspace / 2f
                    + xIndex * groupspace;

            float top = 0f;
            float bottom;

            if (isStack) {
                top = high.getRange().from;
                // Stacked highlights span their range; the y animation phase is applied to both
                // bounds when the rectangle is mapped to pixels.
                bottom = high.getRange().to;
            } else {
                top = e.getVal();
                bottom = 0f;
            }

            prepareBarHighlight(x, top, bottom, barspaceHalf, trans);

            if (!roundedCorners) {
                c.drawRect(mBarRect, mHighlightPaint);
            } else {
                c.drawRoundRect(mBarRect, cornerRadiusX, cornerRadiusY, mHighlightPaint);
            }

            // draw highlight arrow
            if (mChart.isDrawHighlightArrowEnabled()) {

                mHighlightPaint.setAlpha(255);

                // set height of the arrow
                float midYOffset = mAnimator.getPhaseY() * 0.07f;

                float[] offsets = new float[9];
                trans.getPixelToValueMatrix().getValues(offsets);
                // Ratio of the y to x pixel-to-value scales; multiplying an x-axis length by it
                // gives the y-value span of the same pixel length, so the arrow keeps its shape
                // when the axes are scaled differently.
                float offsetX = Math.abs(offsets[Matrix.MSCALE_Y] / offsets[Matrix.MSCALE_X]);
                float xOffset = set.getBarSpace() / 2f * offsetX;

                // draw the arrow
                Path arrow = new Path();
                // Three points form a triangle whose tip sits 0.4 past the slot's x at the bar's
                // top plus a phase-scaled lift, and whose base lies half a bar space further
                // right, spanning xOffset above and below.
                arrow.moveTo(x + 0.4f, top + midYOffset); // starting point
                arrow.lineTo(x + 0.4f + barspaceHalf, top + midYOffset - xOffset); // upper
                // line
                // to
                // center
                // of
                // arrow
                arrow.lineTo(x + 0.4f + barspaceHalf, top + midYOffset + xOffset); // lower
                // line

                trans.pathValueToPixel(arrow);

                c.drawPath(arrow, mHighlightPaint);
            }
        }

    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setCornerRadius(float x, float y) {
        cornerRadiusX = x;
        cornerRadiusY = y;
    }

}
