// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.LineChartRenderer), not served: draws each line as straight segments (plain: no circles, fills or value texts).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            // Only straight segments in the set's single colour are drawn here; the library's
            // drawData also handles cubic lines and filled areas.
            if (!set.isVisible() || set.getEntryCount() < 2) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            Path path = new Path();
            int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(e.getXIndex(), e.getVal() * mAnimator.getPhaseY());
                } else {
                    path.lineTo(e.getXIndex(), e.getVal() * mAnimator.getPhaseY());
                }
            }
            trans.pathValueToPixel(path);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);
        }
    }

    /**
     * Empty here, so no value texts appear; the library draws each entry's value near its point
     * when values are enabled.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    /**
     * Empty here; the library draws the circles at the entries in drawExtras.
     */
    @Override
    public void drawExtras(Canvas c) {
    }

    /**
     * A vertical line through each highlighted entry.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXIndex(high.getXIndex());
            if (e == null || e.getXIndex() != high.getXIndex()) {
                continue;
            }
            float[] pts = new float[]{e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mHighlightPaint);
            }
        }
    }
}
