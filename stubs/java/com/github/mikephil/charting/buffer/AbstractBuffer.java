// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.buffer.AbstractBuffer), not served: a float buffer a data set is fed into before drawing.
package com.github.mikephil.charting.buffer;

public abstract class AbstractBuffer<T> {

    protected int index = 0;

    public final float[] buffer;

    protected float phaseX = 1f;

    protected float phaseY = 1f;

    public AbstractBuffer(int size) {
        index = 0;
        buffer = new float[size];
    }

    public void reset() {
        index = 0;
    }

    /**
     * Number of floats filled by the last feed.
     */
    public int size() {
        return buffer.length;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public abstract void feed(T data);
}
