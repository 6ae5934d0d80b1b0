// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.charts.BarLineChartBase), not served: a chart with an x axis and two y axes; computes their ranges and maps values to pixels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {

    protected int mMaxVisibleCount = 100;

    protected boolean mAutoScaleMinMaxEnabled = false;

    private boolean mPinchZoomEnabled = false;

    private boolean mDragEnabled = true;

    private boolean mScaleXEnabled = true;

    private boolean mScaleYEnabled = true;

    protected Paint mGridBackgroundPaint;

    protected Paint mBorderPaint;

    protected boolean mDrawGridBackground = false;

    protected boolean mDrawBorders = false;

    /** Smallest offset of the content from the view's edges, in dp. */
    protected float mMinOffset = 15.f;

    protected YAxis mAxisLeft;

    protected YAxis mAxisRight;

    protected YAxisRenderer mAxisRendererLeft;

    protected YAxisRenderer mAxisRendererRight;

    protected Transformer mLeftAxisTransformer;

    protected Transformer mRightAxisTransformer;

    protected XAxisRenderer mXAxisRenderer;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListener(this);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        if (mAutoScaleMinMaxEnabled) {
            calcMinMax();
            calculateOffsets();
        }
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        // The library clips the drawn data to the content rectangle; this stub draws it without
        // that clip.
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        mRenderer.drawValues(canvas);
        mLegendRenderer.renderLegend(canvas);
        drawMarkers(canvas);
        drawDescription(canvas);
    }

    /**
     * Recomputes the axis ranges, x labels, legend, offsets and pixel mapping from the data.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        if (mRenderer != null) {
            mRenderer.initBuffers();
        }
        calcMinMax();
        int longest = 0;
        for (String x : mData.getXVals()) {
            if (x != null && x.length() > longest) {
                longest = x.length();
            }
        }
        mXAxisRenderer.computeAxis(longest, mData.getXVals());
        mLegendRenderer.computeLegend(mData);
        calculateOffsets();
    }

    /**
     * The x axis runs from 0 to the last x index; each y axis covers its data sets' values.
     */
    @Override
    protected void calcMinMax() {
        // The library works out each y axis's minimum, maximum and range here itself, from custom
        // axis bounds, the top and bottom space percentages and start-at-zero, and widens a zero
        // range by 1 each way. This stub leaves both y axes to their renderers' computeAxis with
        // the data's raw minimum and maximum.
        mAxisRendererLeft.computeAxis(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRendererRight.computeAxis(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        mXAxis.mAxisMaximum = mData.getXVals().size() - 1;
        mXAxis.mAxisRange = Math.abs(mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
    }

    @Override
    protected void calculateOffsets() {
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        // For each side, the library takes the larger of the minimum offset and an offset grown by
        // the legend, the axis label sizes and the extra offset. Here each side is only the
        // minimum offset plus the extra offset, so labels and legend get no room of their own.
        mViewPortHandler.restrainViewPort(
                minOffset + getExtraLeftOffset(),
                minOffset + getExtraTopOffset(),
                minOffset + getExtraRightOffset(),
                minOffset + getExtraBottomOffset());
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    protected void prepareOffsetMatrix() {
        mRightAxisTransformer.prepareMatrixOffset(mAxisRight.isInverted());
        mLeftAxisTransformer.prepareMatrixOffset(mAxisLeft.isInverted());
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        YAxis.AxisDependency axis = set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency();
        float[] pts = new float[]{e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        getTransformer(axis).pointValuesToPixel(pts);
        return pts;
    }

    /**
     * The highlight for a touch: the x index nearest to the touch, and of the data sets with an
     * entry there the one whose value is nearest to it on screen. Null without data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0) {
            return null;
        }
        float[] pts = new float[]{x, y};
        getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        if (xIndex < 0 || xIndex >= mData.getXValCount()) {
            return null;
        }
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            float yVal = set.getYValForXIndex(xIndex);
            if (Float.isNaN(yVal)) {
                continue;
            }
            float[] p = new float[]{xIndex, yVal};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            float distance = Math.abs(p[1] - y);
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        return getAxis(axis).isInverted();
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        mXAxisRenderer = xAxisRenderer;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Offset in dp. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

}
