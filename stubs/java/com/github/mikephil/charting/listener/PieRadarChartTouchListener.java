// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.listener.PieRadarChartTouchListener), not served: dragging turns the pie, a tap highlights the slice under the finger.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.highlight.Highlight;

public class PieRadarChartTouchListener extends ChartTouchListener<PieRadarChartBase<?>> {

    /** Angle between the finger and the chart's rotation when the drag started. */
    private float mStartAngle = 0f;

    public PieRadarChartTouchListener(PieRadarChartBase<?> chart) {
        super(chart);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (mChart.isRotationEnabled()) {
            float x = event.getX();
            float y = event.getY();
            // Rotation follows each move directly and stops when the finger lifts, unlike
            // MPAndroidChart, which can keep the pie turning after the drag when drag deceleration
            // is enabled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setGestureStartAngle(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateGestureRotation(x, y);
                    mChart.invalidate();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float distance = mChart.distanceToCenter(e.getX(), e.getY());
        if (distance > mChart.getRadius()) {
            performHighlight(null);
        } else {
            int index = mChart.getIndexForAngle(mChart.getAngleForPoint(e.getX(), e.getY()));
            performHighlight(index < 0 ? null : new Highlight(index, 0));
        }
        return true;
    }

    public void setGestureStartAngle(float x, float y) {
        mStartAngle = mChart.getAngleForPoint(x, y) - mChart.getRawRotationAngle();
    }

    public void updateGestureRotation(float x, float y) {
        mChart.setRotationAngle(mChart.getAngleForPoint(x, y) - mStartAngle);
    }
}
