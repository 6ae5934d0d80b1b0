/*
 * Line chart whose marker drawing checks each highlight against the x range, the x animation
 * phase, its entry and the content area, then draws the marker view at the point's pixel position.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class TrendAnalysisLineChart extends LineChart {

    public TrendAnalysisLineChart(Context context) {
        super(context);
    }

    public TrendAnalysisLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendAnalysisLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the marker view for every highlighted point that lies within the content bounds.
     *
     * @param canvas
     */
    @Override
    protected void drawMarkers(Canvas canvas) {
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) {
            return;
        }

        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            Highlight highlight = mIndicesToHighlight[i];

            int xIndex = highlight.getXIndex();

            boolean isOutofBounds = false;

            // The ternary ends before the subtraction, so without an x axis the range is the x
            // value count minus one, and -1 with no data, which skips every index.
            float deltaX = mXAxis != null
                    ? mXAxis.mAxisRange
                    : (mData == null ? 0.f : mData.getXValCount()) -
                    1.f;

            // The second test hides points not yet revealed by the x animation: with a range of 10
            // and phase 0.5, only x indices up to 5 get markers.
            if (xIndex > deltaX || xIndex > deltaX * mAnimator.getPhaseX()) {
                isOutofBounds = true;
            }

            if (isOutofBounds)
                continue;

            Entry e = mData.getEntryForHighlight(highlight);

            if (e == null || e.getXIndex() != highlight.getXIndex())
                continue;

            float[] pos = getMarkerPosition(e, highlight);

            // check bounds
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                continue;
            }

            // callbacks to update the content
            mMarkerView.refreshContent(e, highlight);

            // draw the marker
            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // The unspecified specs above let the marker size itself to its content; it is laid
            // out at the origin and placed at pos only when drawn.
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
            mMarkerView.draw(canvas, pos[0], pos[1]);

        }
    }
}
