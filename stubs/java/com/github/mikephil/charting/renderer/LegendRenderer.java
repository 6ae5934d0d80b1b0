// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.LegendRenderer), not served: works out the legend's colours and labels from the data (plain: the legend is not drawn).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer extends Renderer {

    protected Legend mLegend;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
    }

    /**
     * Stacked bars: one item per stack label. Pie: one item per slice, labelled with its x
     * value. Other data sets: one item per colour, the data set label on the last one.
     */
    public void computeLegend(ChartData<?> data) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            List<Integer> clrs = set.getColors();
            int entryCount = set.getEntryCount();
            if (set instanceof IBarDataSet && ((IBarDataSet) set).isStacked()) {
                String[] stackLabels = ((IBarDataSet) set).getStackLabels();
                int stackSize = ((IBarDataSet) set).getStackSize();
                for (int j = 0; j < clrs.size() && j < stackSize; j++) {
                    labels.add(stackLabels == null || stackLabels.length == 0 ? null : stackLabels[j % stackLabels.length]);
                    colors.add(clrs.get(j));
                }
            } else if (set instanceof IPieDataSet) {
                List<String> xVals = data.getXVals();
                for (int j = 0; j < clrs.size() && j < entryCount && j < xVals.size(); j++) {
                    labels.add(xVals.get(j));
                    colors.add(clrs.get(j));
                }
            } else {
                for (int j = 0; j < clrs.size() && j < entryCount; j++) {
                    boolean last = j == clrs.size() - 1 || j == entryCount - 1;
                    labels.add(last ? set.getLabel() : null);
                    colors.add(clrs.get(j));
                }
            }
        }
        mLegend.setComputedColors(colors);
        mLegend.setComputedLabels(labels);
    }

    public void renderLegend(Canvas c) {
    }
}
