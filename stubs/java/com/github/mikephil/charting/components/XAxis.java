// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.components.XAxis), not served: the x labels and which of them are drawn.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    protected List<String> mValues = new ArrayList<>();

    /** Space between labels, in characters. */
    private int mSpaceBetweenLabels = 4;

    /** Every mAxisLabelModulus-th label is drawn. */
    public int mAxisLabelModulus = 1;

    private boolean mIsAxisModulusCustom = false;

    private boolean mAvoidFirstLastClipping = false;

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxis() {
        super();
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    /**
     * Draws one label, then skips count labels. The modulus is then fixed.
     */
    public void setLabelsToSkip(int count) {
        if (count < 0) {
            count = 0;
        }
        mIsAxisModulusCustom = true;
        mAxisLabelModulus = count + 1;
    }

    public boolean isAxisModulusCustom() {
        return mIsAxisModulusCustom;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public List<String> getValues() {
        return mValues;
    }
}
