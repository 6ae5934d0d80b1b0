/*
 * Draws a ring gauge for a score. A light track is drawn along the full 240 degree arc, then a
 * coloured arc over it whose sweep is the clamped score's share of that angle, and the raw score
 * is centred in the ring. The constructor sets up the paints once. setScore only stores the value
 * and invalidates, so onDraw works out the whole geometry again from the current view size.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge of a customer's deal score (0 to 100): a 240 degree arc, filled by the score, with the
 * score written in its middle.
 */
public class CrmDashBoardView extends View {
    /**
     * Canvas.drawArc measures angles in degrees clockwise from three o'clock. Starting at 150 and
     * sweeping 240 ends at 390, which is 30 degrees, so the 120 degree gap is centred at the
     * bottom.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int score;

    public CrmDashBoardView(Context context) {
        this(context, null);
    }

    public CrmDashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 8 dp converted to pixels; at density 2 it is 16 pixels.
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#F2F4F8"));
        // Copying the track paint gives the score arc the same stroke style, width and round cap,
        // so the two arcs overlap exactly and only the colour differs; it must run after the track
        // paint is configured.
        scorePaint.set(trackPaint);
        scorePaint.setColor(Color.parseColor("#FEC546"));
        textPaint.setColor(Color.parseColor("#3A414A"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
    }

    /**
     * Scores outside 0 to 100 are drawn as the nearest end of the arc, but written as given.
     */
    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting by a full stroke width keeps the
        // outer half of the stroke and its round caps inside the view.
        float inset = trackPaint.getStrokeWidth();
        // The arc is a square sized from the shorter side and centred. A 200 by 100 view with a 16
        // pixel stroke gives size 68, left 66 and top 16.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // A score of 150 becomes share 1, a score of -5 becomes 0, and 40 becomes 0.4, which
        // sweeps 96 degrees.
        float share = Math.max(0, Math.min(100, score)) / 100f;
        // A zero share draws no coloured arc at all.
        if (share > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * share, false, scorePaint);
        }
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline to where the glyphs sit centred on the arc's centre.
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(score), arcRect.centerX(), baseline, textPaint);
    }
}
