// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.charts.Chart), not served: a chart view holding its data, highlights, legend and renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup implements ChartInterface {

    public static final String LOG_TAG = "MPAndroidChart";

    /** Paint of the "no data" text. */
    public static final int PAINT_INFO = 7;

    /** Paint of the description. */
    public static final int PAINT_DESCRIPTION = 11;

    protected boolean mLogEnabled = false;

    protected T mData = null;

    protected boolean mHighLightPerTapEnabled = true;

    private float mDragDecelerationFrictionCoef = 0.9f;

    protected Paint mDescPaint;

    protected Paint mInfoPaint;

    protected String mDescription = "Description";

    protected XAxis mXAxis;

    protected boolean mTouchEnabled = true;

    protected Legend mLegend;

    protected OnChartValueSelectedListener mSelectionListener;

    protected ChartTouchListener mChartTouchListener;

    private String mNoDataText = "No chart data available.";

    private String mNoDataTextDescription;

    protected LegendRenderer mLegendRenderer;

    protected DataRenderer mRenderer;

    protected ViewPortHandler mViewPortHandler;

    protected ChartAnimator mAnimator;

    private float mExtraTopOffset = 0.f;

    private float mExtraRightOffset = 0.f;

    private float mExtraBottomOffset = 0.f;

    private float mExtraLeftOffset = 0.f;

    /** The highlighted values; null when nothing is highlighted. */
    protected Highlight[] mIndicesToHighlight;

    protected boolean mDrawMarkerViews = true;

    protected MarkerView mMarkerView;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mLegend = new Legend();
        mLegendRenderer = new LegendRenderer(mViewPortHandler, mLegend);
        mXAxis = new XAxis();
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    /**
     * Sets the data and works out everything that depends on it (ranges, legend, offsets).
     * Null is ignored.
     */
    public void setData(T data) {
        if (data == null) {
            Log.e(LOG_TAG, "Cannot set data for chart. Provided data object is null.");
            return;
        }
        // Unlike the library's Chart, this stub picks no default value formatter for the data sets
        // before it recomputes the rest.
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Drops the data and the highlights.
     */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /**
     * Recomputes what depends on the data; call after changing the data.
     */
    public abstract void notifyDataSetChanged();

    protected abstract void calculateOffsets();

    protected abstract void calcMinMax();

    /**
     * The pixel position of the marker for this entry.
     */
    protected abstract float[] getMarkerPosition(Entry e, Highlight highlight);

    @Override
    protected void onDraw(Canvas canvas) {
        // With data present, this stub draws nothing here. The library instead works out the
        // offsets on the first draw after new data.
        if (mData == null) {
            boolean hasText = mNoDataText != null && mNoDataText.length() > 0;
            boolean hasDescription = mNoDataTextDescription != null && mNoDataTextDescription.length() > 0;
            float line2height = hasText && hasDescription ? mInfoPaint.descent() - mInfoPaint.ascent() : 0f;
            float y = (getHeight() - line2height) / 2f;
            if (hasText) {
                canvas.drawText(mNoDataText, getWidth() / 2, y, mInfoPaint);
            }
            if (hasDescription) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2, y + line2height, mInfoPaint);
            }
        }
    }

    protected void drawDescription(Canvas c) {
        if (mDescription != null && mDescription.length() > 0) {
            c.drawText(mDescription, getWidth() - mViewPortHandler.offsetRight() - 10,
                    getHeight() - mViewPortHandler.offsetBottom() - 10, mDescPaint);
        }
    }

    /**
     * Draws the marker view at every highlighted entry that is inside the content.
     */
    protected void drawMarkers(Canvas canvas) {
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) {
            return;
        }
        // Unlike the library, this loop does not skip highlights beyond the x-axis range or the
        // animation's x phase. It also never moves a marker down when the marker would reach past
        // the top edge.
        for (Highlight highlight : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(highlight);
            if (e == null || e.getXIndex() != highlight.getXIndex()) {
                continue;
            }
            float[] pos = getMarkerPosition(e, highlight);
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                continue;
            }
            mMarkerView.refreshContent(e, highlight);
            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
            mMarkerView.draw(canvas, pos[0], pos[1]);
        }
    }

    /**
     * True when at least one value is highlighted.
     */
    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /**
     * Highlights these values without telling the listener; null clears the highlight.
     */
    public void highlightValues(Highlight[] highs) {
        // Unlike the library, this stub does not pass the first highlight, or null, to the touch
        // listener as the last highlighted value.
        mIndicesToHighlight = highs;
        invalidate();
    }

    /**
     * Highlights one value (null clears). A highlight whose entry does not exist is dropped.
     * With callListener the selection listener is told.
     */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high == null) {
            mIndicesToHighlight = null;
        } else {
            e = mData == null ? null : mData.getEntryForHighlight(high);
            if (e == null || e.getXIndex() != high.getXIndex()) {
                mIndicesToHighlight = null;
                high = null;
            } else {
                mIndicesToHighlight = new Highlight[]{high};
            }
        }
        invalidate();
        if (callListener && mSelectionListener != null) {
            if (!valuesToHighlight()) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high.getDataSetIndex(), high);
            }
        }
    }

    /**
     * The highlight a touch made: highlights it and tells the selection listener.
     */
    public void highlightTouch(Highlight high) {
        if (mLogEnabled && high != null) {
            Log.i(LOG_TAG, "Highlighted: " + high.toString());
        }
        highlightValue(high, true);
    }

    /**
     * The entries of all data sets at exactly this x index.
     */
    public List<Entry> getEntriesAtIndex(int xIndex) {
        List<Entry> vals = new ArrayList<>();
        if (mData == null) {
            return vals;
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            Entry e = set.getEntryForXIndex(xIndex);
            if (e != null && e.getXIndex() == xIndex) {
                vals.add(e);
            }
        }
        return vals;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener == null || mData == null || !mTouchEnabled) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
        invalidate();
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public float getYMax() {
        return mData == null ? 0f : mData.getYMax();
    }

    public float getYMin() {
        return mData == null ? 0f : mData.getYMin();
    }

    @Override
    public float getXChartMax() {
        return mXAxis == null ? 0f : mXAxis.mAxisMaximum;
    }

    @Override
    public float getXChartMin() {
        return mXAxis == null ? 0f : mXAxis.mAxisMinimum;
    }

    @Override
    public int getXValCount() {
        return mData == null ? 0 : mData.getXValCount();
    }

    /** The middle of the content rectangle. */
    @Override
    public PointF getCenterOffsets() {
        return mViewPortHandler.getContentCenter();
    }

    @Override
    public RectF getContentRect() {
        return mViewPortHandler.getContentRect();
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    /** Extra offset in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    /** Extra offset in dp. */
    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = Utils.convertDpToPixel(offset);
    }

    public float getExtraLeftOffset() {
        return mExtraLeftOffset;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    /**
     * Friction of the deceleration after a drag, kept between 0 and 0.999.
     */
    public void setDragDecelerationFrictionCoef(float newValue) {
        if (newValue < 0.f) {
            newValue = 0.f;
        }
        if (newValue >= 1f) {
            newValue = 0.999f;
        }
        mDragDecelerationFrictionCoef = newValue;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Replaces the paint for PAINT_INFO or PAINT_DESCRIPTION.
     */
    public void setPaint(Paint p, int which) {
        switch (which) {
            case PAINT_INFO:
                mInfoPaint = p;
                break;
            case PAINT_DESCRIPTION:
                mDescPaint = p;
                break;
            default:
                break;
        }
    }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            case PAINT_DESCRIPTION:
                return mDescPaint;
            default:
                return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0 && w < 10000 && h < 10000) {
            // Unlike the library, no queued viewport jobs are posted here once a usable size
            // arrives.
            mViewPortHandler.setChartDimens(w, h);
        }
        notifyDataSetChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
