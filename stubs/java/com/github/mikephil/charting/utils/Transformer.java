// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.utils.Transformer), not served: maps chart values to pixels of the content rectangle and back.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class Transformer {

    /** Scales the values to the content size. */
    protected Matrix mMatrixValueToPx = new Matrix();

    /** Moves them into the content rectangle. */
    protected Matrix mMatrixOffset = new Matrix();

    protected ViewPortHandler mViewPortHandler;

    private final Matrix mPixelToValueMatrixBuffer = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Values from xChartMin to xChartMin + deltaX span the content width, and from yChartMin
     * to yChartMin + deltaY the content height (y grows upwards).
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX == 0f ? 1f : mViewPortHandler.contentWidth() / deltaX;
        float scaleY = deltaY == 0f ? 1f : mViewPortHandler.contentHeight() / deltaY;
        if (Float.isInfinite(scaleX)) {
            scaleX = 0f;
        }
        if (Float.isInfinite(scaleY)) {
            scaleY = 0f;
        }
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    public void prepareMatrixOffset(boolean inverted) {
        mMatrixOffset.reset();
        if (!inverted) {
            mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(),
                    mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom());
        } else {
            mMatrixOffset.setTranslate(mViewPortHandler.offsetLeft(), -mViewPortHandler.offsetTop());
            mMatrixOffset.postScale(1.0f, -1.0f);
        }
    }

    private Matrix valueToPixel() {
        Matrix m = new Matrix(mMatrixValueToPx);
        m.postConcat(mViewPortHandler.getMatrixTouch());
        m.postConcat(mMatrixOffset);
        return m;
    }

    /**
     * Transforms x,y value pairs in place into pixels.
     */
    public void pointValuesToPixel(float[] pts) {
        valueToPixel().mapPoints(pts);
    }

    public void pathValueToPixel(Path path) {
        path.transform(valueToPixel());
    }

    public void rectValueToPixel(RectF r) {
        valueToPixel().mapRect(r);
    }

    /**
     * Scales the rectangle's y values by the animation phase, then transforms it.
     */
    public void rectValueToPixel(RectF r, float phaseY) {
        r.top *= phaseY;
        r.bottom *= phaseY;
        valueToPixel().mapRect(r);
    }

    /**
     * Transforms pixel x,y pairs in place into values.
     */
    public void pixelsToValue(float[] pixels) {
        getPixelToValueMatrix().mapPoints(pixels);
    }

    public Matrix getPixelToValueMatrix() {
        valueToPixel().invert(mPixelToValueMatrixBuffer);
        return mPixelToValueMatrixBuffer;
    }
}
