/*
 * Keeps its own copy of the entries and draws each one as a trapezoid of equal height down the
 * padded content area. A tap's y position is mapped back to an entry by the same equal-height
 * division. setFunnelList replaces the entries and drops a selection that no longer fits. Taps and
 * code both select through highLightTouch. A selectedIndex of -1 means nothing is selected, and
 * then every entry is drawn at full strength.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.crm.model.FunnelModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A funnel of stacked trapezoids, one per entry, narrowing from top to bottom. Entry i is drawn
 * in mStatusColors[i % size]; the selected entry is drawn at full strength, the others faded.
 * Tapping an entry selects it; an entry without a name (a closing tip) cannot be selected.
 */
public class FunnelView extends View {
    /**
     * This list is public and mutable, and the colours cycle: with 8 entries, entry 6 takes the
     * first colour. It must hold at least one colour whenever entries are drawn, because the index
     * is taken modulo its size.
     */
    public List<Integer> mStatusColors = new ArrayList<>(Arrays.asList(
            Color.parseColor("#57B7FC"), Color.parseColor("#54C4E8"), Color.parseColor("#6ECD84"),
            Color.parseColor("#40A276"), Color.parseColor("#FEC546"), Color.parseColor("#F6A93E")));

    private final List<FunnelModel> funnelList = new ArrayList<>();
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showCount;
    /**
     * -1 means no entry is selected.
     */
    private int selectedIndex = -1;
    private OnSelectListener onSelectListener;

    public FunnelView(Context context) {
        this(context, null);
    }

    public FunnelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * @param showCount whether each label carries the entry's count after its name
     */
    public void setFunnelList(List<FunnelModel> list, boolean showCount) {
        funnelList.clear();
        if (list != null) {
            funnelList.addAll(list);
        }
        this.showCount = showCount;
        // A selection whose index still exists is kept across updates, even if a different entry
        // now sits at that index.
        if (selectedIndex >= funnelList.size()) {
            selectedIndex = -1;
        }
        invalidate();
    }

    /**
     * Selects an entry as a tap on it would: it is highlighted and the listener is told.
     */
    public void highLightTouch(int position) {
        // Positions out of range and nameless entries are ignored; the selection stays as it was
        // and the listener is not called.
        if (position < 0 || position >= funnelList.size() || TextUtils.isEmpty(funnelList.get(position).name)) {
            return;
        }
        selectedIndex = position;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.onSelect(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (funnelList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Claiming the down event is what makes the matching up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With a 500 pixel content height and 5 entries each segment is 100 pixels high, so a
            // tap at y 250 with no padding hits entry 2; a tap below the content gives a position
            // that highLightTouch rejects.
            float segmentHeight = (float) getContentHeight() / funnelList.size();
            int position = (int) ((event.getY() - getPaddingTop()) / segmentHeight);
            highLightTouch(position);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = funnelList.size();
        if (count == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float segmentHeight = (float) getContentHeight() / count;
        float centerX = getPaddingLeft() + width / 2;
        // Each level loses the same width on both sides; the bottom keeps a fifth of the top.
        float step = width * 0.8f / count / 2;
        for (int i = 0; i < count; i++) {
            float top = getPaddingTop() + i * segmentHeight;
            float bottom = top + segmentHeight;
            float topHalf = width / 2 - i * step;
            float bottomHalf = topHalf - step;
            path.reset();
            path.moveTo(centerX - topHalf, top);
            path.lineTo(centerX + topHalf, top);
            path.lineTo(centerX + bottomHalf, bottom);
            path.lineTo(centerX - bottomHalf, bottom);
            path.close();
            segmentPaint.setColor(mStatusColors.get(i % mStatusColors.size()));
            // The alpha is set after the colour because setColor also sets alpha from the colour.
            // Entries other than the selected one are drawn at 110 of 255.
            segmentPaint.setAlpha(selectedIndex == -1 || selectedIndex == i ? 255 : 110);
            canvas.drawPath(path, segmentPaint);

            FunnelModel model = funnelList.get(i);
            if (!TextUtils.isEmpty(model.name)) {
                // The count is appended after the name, separated by a space.
                String label = showCount ? model.name + " " + model.count : model.name;
                // Subtracting half of descent plus ascent centres the text vertically within its
                // segment.
                float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(label, centerX, baseline, textPaint);
            }
        }
    }
}
