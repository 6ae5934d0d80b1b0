/*
 * Wraps the pie chart's own touch handling. Each event goes to the superclass first, and the
 * rotation angle read before and after shows whether the pie turned. A flag is set on a move that
 * changed the angle and cleared on down, up or cancel, so onRotationEnd fires once per drag and
 * only if that drag turned the pie.
 */
package com.pelvara.design.widget.chart;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

/**
 * Pie touch handling that also reports the turning: the angle while the pie is dragged round,
 * and the end of the drag.
 */
public class RotationTouchListener extends PieRadarChartTouchListener {

    private final CrmPieChart chart;
    private OnRotationListener rotationListener;
    private boolean rotating;

    public RotationTouchListener(CrmPieChart chart) {
        super(chart);
        this.chart = chart;
    }

    public void setRotationListener(OnRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The angle is read before super.onTouch because the superclass changes it on a move.
        float before = chart.getRotationAngle();
        boolean handled = super.onTouch(v, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rotating = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (chart.getRotationAngle() != before) {
                    rotating = true;
                    if (rotationListener != null) {
                        rotationListener.onRotationChanged(chart.getRotationAngle());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap, or a drag that never changed the angle, leaves rotating false, so no end
                // is reported.
                if (rotating) {
                    rotating = false;
                    if (rotationListener != null) {
                        rotationListener.onRotationEnd();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    public interface OnRotationListener {
        void onRotationChanged(float angle);

        void onRotationEnd();
    }
}
