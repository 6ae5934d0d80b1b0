/*
 * Constructor settings are read once from styled attributes; afterwards only curProgress changes
 * what onDraw paints. setProgress only stores a target. initProgress runs a 600 ms animator from 0
 * to that target and passes each step to setCurProgress, which redraws. onDraw paints the
 * background track, then the coloured arc for curProgress against maxProgress, then the number and
 * the optional percent sign centred as one run of text.
 */
package com.pelvara.app.oa.projects.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * 圆环进度：中间显示数字（带或不带 %），圆环按 当前值/最大值 画出进度。
 * setCurProgress 直接显示一个值；setProgress 设定目标值，initProgress 从 0 动画到目标值。
 * 属性按 CircleProgressView 样式的下标读取：0 最大值，1 是否显示 %，2 数字颜色，3 % 的字号，
 * 4 圆环颜色，5 圆环底色，6 圆环宽度，7 数字字号。
 */
public class CircleProgressView extends View {

    /**
     * Denominator of the arc; zero or less draws only the background track.
     */
    private int maxProgress;
    private boolean showPercent;
    private int textColor;
    private int percentTextSize;
    private int progressColor;
    private int progressDownColor;
    private int strokeWidth;
    private int numberTextSize;

    /**
     * Animation target only; onDraw never reads it.
     */
    private int progress;
    /**
     * Value actually drawn, never clamped: 150 with maxProgress 100 shows "150" over a full ring.
     */
    private int curProgress;

    /**
     * Created once and reconfigured in every onDraw; textPaint switches between the two text
     * sizes.
     */
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0);
        maxProgress = a.getInt(0, 100);
        showPercent = a.getBoolean(1, true);
        textColor = a.getColor(2, 0xFF333333);
        numberTextSize = a.getDimensionPixelOffset(7, AndroidUtils.dipToPx(20.0F));
        // Read after numberTextSize because its default derives from it: a 60 px number gives a 60
        // * 3 / 4 = 45 px percent sign.
        percentTextSize = a.getDimensionPixelOffset(3, numberTextSize * 3 / 4);
        progressColor = a.getColor(4, 0xFF2CB694);
        progressDownColor = a.getColor(5, 0xFFE5E5E5);
        strokeWidth = a.getDimensionPixelOffset(6, AndroidUtils.dipToPx(6.0F));
        a.recycle();
    }

    /**
     * 设定目标进度，由 initProgress 动画显示
     */
    public void setProgress(int progress) {
        // A negative target becomes 0, so initProgress then animates from 0 to 0.
        this.progress = Math.max(0, progress);
    }

    public void initProgress() {
        // Always starts from 0, not from the value on screen, and uses whatever target setProgress
        // last stored.
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public int getCurProgress() {
        return curProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        float half = strokeWidth / 2F;
        // Inset by half the stroke so the ring stays inside the square: size 200 and stroke 12
        // give bounds 6 to 194. The square is the view's top-left one.
        oval.set(half, half, size - half, size - half);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(progressDownColor);
        // -90 degrees starts at 12 o'clock, and the arc runs clockwise.
        canvas.drawArc(oval, -90, 360, false, circlePaint);

        if (maxProgress > 0) {
            circlePaint.setColor(progressColor);
            // Clamped at a full circle: curProgress 30 of 120 sweeps 90 degrees.
            float sweep = 360F * Math.min(curProgress, maxProgress) / maxProgress;
            canvas.drawArc(oval, -90, sweep, false, circlePaint);
        }

        String number = String.valueOf(curProgress);
        textPaint.setColor(textColor);
        textPaint.setTextSize(numberTextSize);
        float numberWidth = textPaint.measureText(number);
        float percentWidth = 0;
        if (showPercent) {
            textPaint.setTextSize(percentTextSize);
            percentWidth = textPaint.measureText("%");
        }
        // Centres number and sign together: size 200 and widths 40 and 15 give x = 72.5.
        float x = (size - numberWidth - percentWidth) / 2F;
        // Rough vertical centring: size 200 and a 60 px number put the baseline at 130.
        float baseline = size / 2F + numberTextSize / 3F;
        // Reset because measuring the sign may have left the paint at the percent size.
        textPaint.setTextSize(numberTextSize);
        canvas.drawText(number, x, baseline, textPaint);
        if (showPercent) {
            textPaint.setTextSize(percentTextSize);
            canvas.drawText("%", x + numberWidth, baseline, textPaint);
        }
    }
}
