// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.components.Legend), not served: the legend's colours and labels, computed from the chart data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, RIGHT_OF_CHART_INSIDE,
        LEFT_OF_CHART, LEFT_OF_CHART_CENTER, LEFT_OF_CHART_INSIDE,
        BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER,
        ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, ABOVE_CHART_CENTER,
        PIECHART_CENTER
    }

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private int[] mColors = new int[]{};

    private String[] mLabels = new String[]{};

    /**
     * Position, form and entry spaces are only stored here, with no getters, unlike the library's
     * getPosition, getForm and getXEntrySpace.
     */
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;

    private LegendForm mShape = LegendForm.SQUARE;

    private float mFormSize = 8f;

    private float mXEntrySpace = 6f;

    private float mYEntrySpace = 0f;

    public Legend() {
        mFormSize = Utils.convertDpToPixel(8f);
        mXEntrySpace = Utils.convertDpToPixel(6f);
        mYEntrySpace = Utils.convertDpToPixel(0f);
        mTextSize = Utils.convertDpToPixel(10f);
        mYOffset = Utils.convertDpToPixel(3f);
    }

    public void setComputedColors(List<Integer> colors) {
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
    }

    public void setComputedLabels(List<String> labels) {
        mLabels = labels.toArray(new String[labels.size()]);
    }

    public int[] getColors() {
        return mColors;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    /** Space in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = Utils.convertDpToPixel(space);
    }

    /** Space in dp. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = Utils.convertDpToPixel(space);
    }

}
