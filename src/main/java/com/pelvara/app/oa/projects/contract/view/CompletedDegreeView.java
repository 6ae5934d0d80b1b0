/*
 * Custom view that draws a progress ring with the current value and a percent sign in its middle.
 * Colors, ring width and text size are read from styled attributes at construction, and setters
 * change progress, maximum and color afterwards. Each draw paints the full background ring, then
 * the progress arc over it, then the number and sign, so the text lies on top.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class CompletedDegreeView extends View {

    //圆环颜色
    private int progress_color;
    //圆环背景颜色
    private int progress_down_color;
    //中间进度百分比的字符串的颜色
    private int main_text_color;
    //圆环的宽度
    private int progressStrokeWidth;

    //中间进度百分比的字符串的字体大小
    private int number_text_size;

    //最大进度
    private int maxProgress = 100;
    //当前进度
    private int curProgress = 0;

    public CompletedDegreeView(Context context) {
        this(context, null);
    }

    public CompletedDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletedDegreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads the styled attributes by raw index with built-in defaults, then recycles the array,
     * which must come after the last read. The paints and the oval are created once here and
     * reconfigured on every draw.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView,
            defStyle, 0);
        main_text_color = a.getColor(2, 0xFFFFFFFF);
        progress_color = a.getColor(4, 0xFF00FF00);
        progress_down_color = a.getColor(5, 0xFF000000);
        progressStrokeWidth = a.getDimensionPixelOffset(6,
            AndroidUtils.dipToPx(10.0F));
        number_text_size = a.getDimensionPixelOffset(7,
            AndroidUtils.dipToPx(20.0F));
        a.recycle();
        oval = new RectF();
        numberPaint = new Paint();
        txtPaint = new Paint();
        circlePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side for both dimensions so the ring stays round. The ring is placed
        // from the top-left corner, not centered along the longer side.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        drawCircleProgress(canvas, width, height);
        drawCusText(canvas, width, height);
    }

    private void drawCusText(Canvas canvas, int width, int height) {
        /*画中心数字*/
        numberPaint.setAntiAlias(true);
        numberPaint.setStrokeWidth(1);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setColor(main_text_color);
        numberPaint.setFakeBoldText(true);
        String a = String.valueOf(curProgress);
        int textWidth, baseYNumber;
        numberPaint.setTextSize(number_text_size);
        textWidth = (int) numberPaint.measureText(a, 0, a.length());
        int per = (int) numberPaint.measureText("%", 0, "%".length());
        // Centers the number horizontally, then shifts it left by a third of the sign's width so
        // the number and sign together look centered.
        int baseX = width / 2 - textWidth / 2 - per / 3;
        // Places the baseline a third of the text size below the middle to roughly center the
        // digits; height 200 and size 60 put it at 120.
        baseYNumber = height / 2 + number_text_size / 3;
        canvas.drawText(a, baseX, baseYNumber, numberPaint);

        /*画%*/
        numberPaint.setTextSize((number_text_size * 3 / 4));
        // The sign is drawn at three quarters of the number's size, 1dp right of the number's
        // measured width.
        baseX = baseX + textWidth + AndroidUtils.dipToPx(1.0F);
        canvas.drawText("%", baseX, baseYNumber, numberPaint);
    }

    private void drawCircleProgress(Canvas canvas, int width, int height) {
        circlePaint.setAntiAlias(true);//抗锯齿
        circlePaint.setStrokeWidth(progressStrokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        // Insets the oval by half the stroke, because the stroke spreads to both sides of the path
        // and would otherwise be clipped. Width 200 with stroke 20 gives an oval from 10 to 190.
        oval.left = progressStrokeWidth / 2; // 左上角x
        oval.top = progressStrokeWidth / 2;                     // 左上角y
        oval.right = width - progressStrokeWidth / 2; // 右下角x
        oval.bottom = height - progressStrokeWidth / 2; // 右下角y

        //画底色的圆环
        circlePaint.setColor(progress_down_color);
        canvas.drawArc(oval, -90, 360, false, circlePaint); //绘制圆圈，进度条背景

        //画进度圆环
        circlePaint.setColor(progress_color);
        // The sweep is the progress fraction of a full turn, starting at -90 degrees, the top.
        // Progress 25 of 100 gives 90 degrees, ending at the right side.
        float sweepAngle = 360 * ((float) curProgress / (float) maxProgress);
        canvas.drawArc(oval, -90, sweepAngle, false, circlePaint); //绘制进度圆弧
    }

    //圆环的颜色
    public void setCircleColor(int color) {
        // A color of 0 is ignored. A change here triggers no redraw.
        if (color != 0) {
            progress_color = color;
            main_text_color = color;
        }
    }

    /**
     * Does not redraw; the new maximum takes effect at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    //刷新进度
    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    //刷新圆环的进度，和更新进度一样
    public void setProgressNotInUiThread(int curProgress) {
        // postInvalidate can be called from a background thread, while setCurProgress calls
        // invalidate and so belongs on the UI thread.
        this.curProgress = curProgress;
        this.postInvalidate();
    }

    Paint numberPaint;
    Paint txtPaint;
    Paint circlePaint;
    RectF oval;
}
