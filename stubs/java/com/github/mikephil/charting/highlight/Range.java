// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.highlight.Range), not served: the value range of one stack segment.
package com.github.mikephil.charting.highlight;

public final class Range {

    public float from;

    public float to;

    public Range(float from, float to) {
        this.from = from;
        this.to = to;
    }

    /**
     * True when from < value <= to.
     */
    public boolean contains(float value) {
        return value > from && value <= to;
    }

}
