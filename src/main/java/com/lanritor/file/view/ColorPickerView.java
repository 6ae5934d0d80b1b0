/*
 * Displays a vertical colour picker: a rounded translucent bar holding one filled circle per
 * palette colour, with the chosen colour drawn larger on a white ring. Radii and spacing come from
 * the measured size in onMeasure, and onDraw reads them. Touches at any height pick the colour
 * whose equal band of the view's height contains the finger. The listener hears only real changes.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * @Description 颜色选择器
 */
public class ColorPickerView extends View {
    /**
     * Palette order is the index order used by touch, drawing and the listener; its 7 entries give
     * 6 gaps between circle centres.
     */
    private int[] colors = new int[]{
            Color.parseColor("#FF2600"),
            Color.parseColor("#FF931C"),
            Color.parseColor("#FFF500"),
            Color.parseColor("#00E700"),
            Color.parseColor("#198EFF"),
            Color.parseColor("#FA2D69"),
            Color.WHITE
    };

    private int selectedRadius;//选中的圆的半径
    private int unSelectedRadius;//未选中的圆的半径
    private int divider;//相邻圆的间隔
    /**
     * Set with the radii in measureLength, so it stays 0 until the first measure pass.
     */
    private int startCenter;//第一个小圆的圆心y轴坐标（相对于最外层绘制区（除去bgBorder））
    private int currColorIndex = 0;
    private int border = dip2px(2);//边框
    private int bgBorder = dip2px(3);//背景与选中的圆之间的距离
    private int borderColor=Color.WHITE;
    private int bgColor=Color.parseColor("#4C17191A");
    private Paint paint = new Paint();

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The 2dp top and bottom padding is subtracted when spacing circles and added back to
        // every y coordinate when drawing.
        setPadding(0, dip2px(2), 0, dip2px(2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the measured width and height the radii are derived from
        // are already set.
        measureLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the bar goes first, then every colour circle, and the selected circle
        // last so it covers its smaller copy.
        drawBg(canvas);
        drawUnselected(canvas);
        drawSelected(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                int result = getIndex(event.getY());
                if (result != currColorIndex) {
                    currColorIndex = result;
                    if (onColorChangeListener != null) {
                        // Fires only when the index changes; setColorIndex does not call the
                        // listener.
                        onColorChangeListener.onColorChange(colors[currColorIndex]);
                    }
                    invalidate();
                }
            }
        }
        // Returning true for every event keeps the later MOVE and UP events coming to this view.
        return true;
    }

    private int getIndex(float eventY) {
        // The height splits into equal bands, one per colour: with 7 colours and a height of 700,
        // y = 350 gives (int) 3.5 = 3; y = -50 truncates toward zero to 0, and y past the bottom
        // is clamped to the last index.
        int result = (int) (colors.length * eventY / getMeasuredHeight());
        if (result < 0) {
            result = 0;
        }
        return result > colors.length - 1 ? colors.length - 1 : result;
    }

    private int dip2px(float dip) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Adding 0.5 before the int cast rounds to nearest: 2dp at density 2.625 gives 5.25 + 0.5
        // = 5.75, so 5 px.
        return (int) (dip * metrics.density + 0.5);
    }

    private void measureLength() {
        // The selected circle fills the width less the border on each side; unselected circles are
        // smaller by bgBorder on each side.
        selectedRadius = (getMeasuredWidth() - border * 2) / 2;
        unSelectedRadius = (getMeasuredWidth() - border * 2 - bgBorder * 2) / 2;
        startCenter = bgBorder + unSelectedRadius;
        // Spreads the centres so the last one, startCenter + divider * (length - 1) + top padding,
        // lands at height - bgBorder - unSelectedRadius - bottom padding.
        divider = (getMeasuredHeight() - bgBorder * 2 - unSelectedRadius * 2 - getPaddingTop() - getPaddingBottom()) / (colors.length - 1);
    }

    private void drawBg(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(selectedRadius);

        RectF rectF = new RectF(border, getPaddingTop(), border + selectedRadius * 2, selectedRadius * 2+getPaddingTop());
        // Start -180 with sweep 180 draws the upper half of the circle as the bar's rounded top.
        canvas.drawArc(rectF, -180, 180, true, paint);
        // Spans from the middle of the top circle down to the centre line of the bottom cap.
        rectF.set(rectF.left, rectF.top+rectF.height()/2, rectF.right, getHeight() - selectedRadius-getPaddingBottom());
        canvas.drawRect(rectF, paint);
        rectF.set(border, getHeight() - selectedRadius * 2-getPaddingBottom(), border + selectedRadius * 2, getHeight()-getPaddingBottom());
        canvas.drawArc(rectF, 0, 180, true, paint);
    }

    private void drawUnselected(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            int color=colors[i];
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * i+getPaddingTop(), unSelectedRadius, paint);
        }
    }

    private void drawSelected(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);
        // A circle border px larger in white goes under the coloured one so it shows as a ring.
        canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * currColorIndex+getPaddingTop(), selectedRadius + border, paint);

        paint.setColor(colors[currColorIndex]);
        canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * currColorIndex+getPaddingTop(), selectedRadius, paint);
    }

    public int getColorIndex() {
        return currColorIndex;
    }

    public int getColor(int currColorIndex) {
        // Any index outside the palette yields the first colour instead of failing.
        if (currColorIndex >= 0 && currColorIndex <= colors.length - 1)
            return colors[currColorIndex];
        return colors[0];
    }

    public void setColorIndex(int currColorIndex) {
        this.currColorIndex = currColorIndex;
        invalidate();
    }

    private OnColorChangeListener onColorChangeListener;

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }
}
