package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The sales target gauge: a 240 degree arc of radius r, centred horizontally, with a pointer from
 * its centre whose angle shows the share reached (paid against target). The pointer is
 * pointLength1 times the radius long; shares above 1 stop at the end of the arc, while the text
 * under the pointer gives the real percentage.
 */
public class DashBoard extends View {
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int backgroundColor = Color.TRANSPARENT;
    private int r;
    private float pointLength1 = 0.8f;
    private float per;

    public DashBoard(Context context) {
        this(context, null);
    }

    public DashBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setColor(Color.parseColor("#F2F4F8"));
        reachedPaint.set(arcPaint);
        reachedPaint.setColor(Color.parseColor("#54C4E8"));
        pointerPaint.setStrokeWidth(3 * density);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        pointerPaint.setColor(Color.parseColor("#F6A93E"));
        textPaint.setColor(Color.parseColor("#3A414A"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setBackGroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setR(int r) {
        this.r = r;
        invalidate();
    }

    public void setPointLength1(float pointLength1) {
        this.pointLength1 = pointLength1;
        invalidate();
    }

    /**
     * per is the reached share, 0.25 for a quarter of the target.
     */
    public void changePer(float per) {
        this.per = per;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        float radius = r > 0 ? r : Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = arcPaint.getStrokeWidth() + radius;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        float share = Math.max(0f, Math.min(1f, per));
        if (share > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * share, false, reachedPaint);
        }
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * share);
        float length = radius * pointLength1;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), pointerPaint);
        canvas.drawText(String.format(Locale.getDefault(), "%.0f%%", per * 100), cx, cy + radius / 2, textPaint);
    }
}
