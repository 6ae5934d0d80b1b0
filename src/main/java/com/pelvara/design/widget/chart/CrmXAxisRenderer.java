package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * {@link LabelFilterXAxisRenderer} under the name the contract statistics use: the chart picks
 * which x labels are drawn and how they read.
 */
public abstract class CrmXAxisRenderer extends LabelFilterXAxisRenderer {

    public CrmXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }
}
