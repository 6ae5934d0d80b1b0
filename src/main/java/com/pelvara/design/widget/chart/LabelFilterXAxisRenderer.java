package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * X axis renderer that lets the chart decide, per x index, whether a label is drawn and how it
 * reads. With useDefaultLabels() true the axis draws its labels as usual.
 */
public abstract class LabelFilterXAxisRenderer extends XAxisRenderer {

    public LabelFilterXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    /**
     * Whether the axis draws its labels as usual, ignoring the filter.
     */
    public abstract boolean useDefaultLabels();

    /**
     * Whether the label at the given x index is drawn.
     */
    public abstract boolean isLabelVisible(int index);

    /**
     * The text drawn for a label.
     */
    public abstract String formatLabel(String label);

    @Override
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        if (useDefaultLabels()) {
            super.drawLabels(c, pos, anchor);
            return;
        }
        List<String> values = mXAxis.getValues();
        if (values == null) {
            return;
        }
        float[] position = new float[2];
        for (int i = 0; i < values.size(); i++) {
            if (!isLabelVisible(i)) {
                continue;
            }
            position[0] = i;
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            if (mViewPortHandler.isInBoundsX(position[0])) {
                drawLabel(c, formatLabel(values.get(i)), i, position[0], pos, anchor, 0f);
            }
        }
    }
}
