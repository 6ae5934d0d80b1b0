/*
 * A text view whose content is clipped to a rounded rectangle and outlined with a stroked border.
 * The constructor converts built-in dp defaults to pixels, reads a shared corner radius plus
 * optional per-corner overrides into an eight-value radius array, and prepares a stroke paint.
 * draw then rebuilds the outline for the canvas size, clips to it, lets the text view draw, and
 * strokes the same outline on top.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pelvara.lib.design.R;

/**
 * 圆角的TextView
 */
public class RoundCornerTextView extends AppCompatTextView {

    // 圆角半径
    private float cornerRadius = 10;
    /**
     * Per-corner radii; each one only replaces its pair in arrayRadius when the matching attribute
     * is present.
     */
    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;
    // 边框线尺寸
    private float stokeWidth = 0;
    // 边框线颜色
    private int stokeColor = Color.WHITE;

    private Path path;
    private RectF rectF;
    private Paint paint;
    /**
     * Pairs of x and y radii in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] arrayRadius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The defaults are in dp and converted here, so 10 at density 2 becomes 20 pixels;
        // getDimension below also returns pixels, so both sources end up in the same unit.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, dm);
        topLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topLeftRadius, dm);
        topRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topRightRadius, dm);
        bottomLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLeftRadius, dm);
        bottomRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomRightRadius, dm);
        stokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stokeWidth, dm);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundCornerTextView, defStyleAttr, 0);
        // 读取各圆角数值
        cornerRadius = ta.getDimension(R.styleable.RoundCornerTextView_rct_cornerRadius, cornerRadius);
        // 默认设置全部圆角相同
        for (int i = 0; i < arrayRadius.length; i++) {
            arrayRadius[i] = cornerRadius;
        }

        // 如果设置了分方向圆角，覆盖之前的设置
        if (ta.hasValue(R.styleable.RoundCornerTextView_rct_topLeftRadius)) {
            topLeftRadius = ta.getDimension(R.styleable.RoundCornerTextView_rct_topLeftRadius, topLeftRadius);
            arrayRadius[0] = topLeftRadius;
            arrayRadius[1] = topLeftRadius;
        }

        if (ta.hasValue(R.styleable.RoundCornerTextView_rct_topRightRadius)) {
            topRightRadius = ta.getDimension(R.styleable.RoundCornerTextView_rct_topRightRadius, topRightRadius);
            arrayRadius[2] = topRightRadius;
            arrayRadius[3] = topRightRadius;
        }

        if (ta.hasValue(R.styleable.RoundCornerTextView_rct_bottomRightRadius)) {
            bottomRightRadius = ta.getDimension(R.styleable.RoundCornerTextView_rct_bottomRightRadius, bottomRightRadius);
            arrayRadius[4] = bottomRightRadius;
            arrayRadius[5] = bottomRightRadius;
        }

        if (ta.hasValue(R.styleable.RoundCornerTextView_rct_bottomLeftRadius)) {
            bottomLeftRadius = ta.getDimension(R.styleable.RoundCornerTextView_rct_bottomLeftRadius, bottomLeftRadius);
            arrayRadius[6] = bottomLeftRadius;
            arrayRadius[7] = bottomLeftRadius;
        }

        // 读取边框线尺寸
        stokeWidth = ta.getDimension(R.styleable.RoundCornerTextView_rct_strokeWidth, stokeWidth);
        // 读取边框线颜色
        stokeColor = ta.getColor(R.styleable.RoundCornerTextView_rct_strokeColor, stokeColor);
        ta.recycle();

        path = new Path();
        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(stokeColor);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 makes Paint draw a hairline, so a one-pixel border still appears
        // when no width is set.
        paint.setStrokeWidth(stokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outline follows the canvas size and is rebuilt on every draw, so it keeps up with
        // size changes without onSizeChanged.
        rectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
        path.reset();

        path.addRoundRect(rectF, arrayRadius, Path.Direction.CW);
        // 为圆角内部切图层
        canvas.clipPath(path);
        super.draw(canvas);
        // 画圆角部分的边框线
        canvas.drawPath(path, paint);
    }
}
