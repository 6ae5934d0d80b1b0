/*
 * Draws the slices as the superclass does, then draws a white 1.5dp line from the centre along
 * each slice's starting edge, marking the border between neighbouring slices.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Pie renderer that separates the slices with white lines from the centre to the rim.
 */
public class StrokedPieRenderer extends PieChartRenderer {

    private final Paint strokePaint;

    public StrokedPieRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
    }

    @Override
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        super.drawDataSet(c, dataSet);
        float[] drawAngles = mChart.getDrawAngles();
        // A single slice has no neighbour, and without draw angles there are no edges, so no lines
        // are drawn.
        if (drawAngles == null || dataSet.getEntryCount() < 2) {
            return;
        }
        PointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float angle = mChart.getRotationAngle();
        // The angle starts at the chart's rotation and grows by each slice's draw angle times
        // phase Y, so the lines follow animated slices. At rotation 270 with slices of 90 and 270
        // degrees, the lines fall at 270 and 360.
        for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
            double radians = Math.toRadians(angle);
            c.drawLine(center.x, center.y, center.x + (float) (radius * Math.cos(radians)),
                    center.y + (float) (radius * Math.sin(radians)), strokePaint);
            angle += drawAngles[j] * mAnimator.getPhaseY();
        }
    }
}
