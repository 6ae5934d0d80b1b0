/*
 * Draws a step counter as two concentric rings around a centred "progress/max" label. Each ring is
 * split into a finished arc whose sweep is progress/max of a full turn and an unfinished arc
 * covering the rest, both starting at startingDegree. The constructor turns the default sizes into
 * pixels, reads styled attributes over them and builds the paints. invalidate is overridden to
 * rebuild the paints, and setProgress, setMax and setStartingDegree all go through it. When its
 * size is not given exactly, the view measures to min_size.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.lib.design.R;

public class CircleStepProgress extends View {

    private Paint circlePaint;
    private Paint textPaint;

    /**
     * Given in dp here and converted to pixels in the constructor; used by measure whenever the
     * spec is not EXACTLY.
     */
    private int min_size = 100;
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so -90 starts both rings at the
     * top.
     */
    private int startingDegree = -90;

    private int progress = 4;
    private int max = 6;

    private float textSize = 18;
    private int sumTextColor = Color.GRAY ;
    private int stepTextColor = 0xff333333 ;

    private float outStrokeWidth = 8;
    private float innerStrokeWidth = 3;
    private float circlePadding = 4 ;

    private int outFinishedStrokeColor = 0xff5ccfe6;
    private int outUnfinishedStrokeColor = 0xffe6ebec;

    private int innerFinishedStrokeColor = 0xffbeecf5 ;
    private int innerUnfinishedStrokeColor = 0xffe6ebec;

    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();


    public CircleStepProgress(Context context) {
        this(context, null);
    }

    public CircleStepProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleStepProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Field defaults are read as sp or dp and truncated to whole pixels; each becomes the
        // fallback when its attribute is absent, with defaultRadius serving outStrokeWidth.
        final float defaultProgressTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, metrics);
        final float defaultRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, outStrokeWidth, metrics);
        final float defaultStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, innerStrokeWidth, metrics);
        final float defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circlePadding, metrics);
        min_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, min_size, metrics);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleStepProgress,
                defStyle, 0);

        //init
        setMax(attributes.getInt(R.styleable.CircleStepProgress_csp_max, max));
        // Read after max so the clamp in setProgress uses the attribute max: max 6 with progress 8
        // stores 6.
        setProgress(attributes.getInt(R.styleable.CircleStepProgress_csp_progress, progress));

        outFinishedStrokeColor = attributes.getColor(R.styleable.CircleStepProgress_csp_out_finish_stroke_color, outFinishedStrokeColor);
        outUnfinishedStrokeColor = attributes.getColor(R.styleable.CircleStepProgress_csp_out_unfinish_stroke_color, outUnfinishedStrokeColor);
        innerFinishedStrokeColor = attributes.getColor(R.styleable.CircleStepProgress_csp_inner_finish_stroke_color, innerFinishedStrokeColor);
        innerUnfinishedStrokeColor = attributes.getColor(R.styleable.CircleStepProgress_csp_inner_unfinish_stroke_color, innerUnfinishedStrokeColor);

        outStrokeWidth = attributes.getDimension(R.styleable.CircleStepProgress_csp_out_stroke_width, defaultRadius);
        innerStrokeWidth = attributes.getDimension(R.styleable.CircleStepProgress_csp_inner_stroke_width, defaultStrokeWidth);

        sumTextColor = attributes.getColor(R.styleable.CircleStepProgress_csp_sum_text_color, sumTextColor);
        stepTextColor = attributes.getColor(R.styleable.CircleStepProgress_csp_step_text_color, stepTextColor);
        textSize = attributes.getDimension(R.styleable.CircleStepProgress_csp_text_size, defaultProgressTextSize);

        circlePadding = attributes.getDimension(R.styleable.CircleStepProgress_csp_circle_padding, defaultPadding);

        attributes.recycle();
        initPainters();
    }

    protected void initPainters() {
        textPaint = new TextPaint();
        textPaint.setColor(sumTextColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(outFinishedStrokeColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(outStrokeWidth);
    }

    @Override
    public void invalidate() {
        // New paints are built from the current fields on every call, so the final initPainters in
        // the constructor is what applies the attribute values.
        initPainters();
        super.invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Values above max are pulled down to it: with max 6, setProgress(9) stores 6.
        if (this.progress > getMax()) {
            this.progress = getMax();
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Negative values are ignored without a redraw; zero is accepted and handled by
        // getProgressAngle.
        if (max >= 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = measure(widthMeasureSpec);
        int realHeight = measure(heightMeasureSpec);
        setMeasuredDimension(realWidth, realHeight);
    }

    private int measure(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the given size, AT_MOST caps min_size by the limit, and UNSPECIFIED uses
        // min_size; with min_size 200 px, AT_MOST 150 gives 150.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = min_size;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        final int width = getWidth() ;
        final int height = getHeight() ;
        // Strokes are centred on the path, so insetting by half the stroke keeps the outer ring
        // inside the view; the inner inset adds the full outer stroke, the gap and half the inner
        // stroke, e.g. 16 + 8 + 3 = 27 px.
        final float outRectPadding = outStrokeWidth / 2f ;
        final float innerRectPadding = outStrokeWidth + circlePadding + innerStrokeWidth / 2f ;

        // Width and height are inset separately, so a non-square view draws ovals.
        outerRect.set( outRectPadding,  outRectPadding ,   width - outRectPadding,  height - outRectPadding);
        innerRect.set( innerRectPadding,  innerRectPadding ,  width - innerRectPadding,  height - innerRectPadding);

        circlePaint.setStrokeWidth(outStrokeWidth);
        circlePaint.setColor(outFinishedStrokeColor);
        // With progress 4 of 6 the finished arc sweeps 240 degrees from -90 to 150, and the
        // unfinished arc covers the remaining 120.
        canvas.drawArc(outerRect , getStartingDegree() , getProgressAngle() , false , circlePaint);
        circlePaint.setColor(outUnfinishedStrokeColor);
        canvas.drawArc(outerRect, getStartingDegree() + getProgressAngle(), 360 - getProgressAngle(), false, circlePaint);

        circlePaint.setStrokeWidth(innerStrokeWidth);
        circlePaint.setColor(innerFinishedStrokeColor);
        canvas.drawArc(innerRect , getStartingDegree() , getProgressAngle() , false , circlePaint);
        circlePaint.setColor(innerUnfinishedStrokeColor);
        canvas.drawArc(innerRect, getStartingDegree() + getProgressAngle(), 360 - getProgressAngle(), false, circlePaint);


        String text = progress + "/" + this.max ;
        // Ascent is negative, so subtracting this sum moves the baseline below the middle by half
        // of the ascent's size minus the descent.
        float textHeight = textPaint.descent() + textPaint.ascent();
        // The whole label is measured to centre it horizontally; the step number is drawn at that
        // start and "/max" right after the step number's width, each in its own colour.
        float textLength = textPaint.measureText(text);
        float textLength_step = textPaint.measureText(progress + "") ;
        float textLength_sum = textPaint.measureText("/" + this.max) ;
        textPaint.setColor(stepTextColor);
        // Vertical position uses height, so the text is centred vertically in the view.
        canvas.drawText(progress + "", (width - textLength) / 2.0f, (height - textHeight) / 2.0f, textPaint);
        textPaint.setColor(sumTextColor);
        canvas.drawText("/" + this.max , (width - textLength) / 2.0f + textLength_step, (height - textHeight) / 2.0f, textPaint);
    }

    public int getStartingDegree() {
        return startingDegree;
    }
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    private float getProgressAngle() {
        // A max of 0 gives a zero sweep, so both rings draw only their unfinished colour instead
        // of dividing by zero.
        return max == 0 ? 0 :  (getProgress() / (float) max) * 360;
    }



}
