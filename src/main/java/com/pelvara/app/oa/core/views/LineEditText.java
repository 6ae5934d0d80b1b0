/*
 * Edit text that draws its own underline and shows a right-hand drawable only while it has focus
 * and holds text. Releasing a touch near the right edge clears the text. Each focus change
 * recolours the underline and refreshes the drawable, and each text change refreshes the drawable
 * again. The right drawable is remembered in setCompoundDrawables, so it can be removed and later
 * shown again.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 底部一条线的editText
 */
public class LineEditText extends AppCompatEditText {

    /**
     * The last non-null right drawable. setEditTextDrawable passes it back in when the icon should
     * show, so it must come from an earlier setCompoundDrawables call that included a right
     * drawable, or no icon appears.
     */
    private Drawable dRight;
    private boolean hasFocused = false;
    private Rect rBounds;

    /**
     * Underline paint with a 3px stroke. It is grey while the view is unfocused and blue while it
     * is focused.
     */
    private Paint mPaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3); // 线宽

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffbfbfbf);
        initEditText();
    }

    private void initEditText() {
        setEditTextDrawable();

        addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditTextDrawable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Both branches pass null for left, top and bottom, so any other compound drawables are
     * dropped each time this runs.
     */
    public void setEditTextDrawable(){
        if (getText().toString().length() == 0 || !hasFocused){
            setCompoundDrawables(null,null,null,null);
        }else{
            setCompoundDrawables(null,null,dRight,null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // rBounds is read again on every qualifying touch, so clearing it here only drops the
        // reference.
        this.rBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release within three drawable widths of the right edge clears the text, and the event
        // becomes a cancel so the view does not treat it as a normal tap. Example: a 40px drawable
        // and width 1000 give a hit zone past x = 880.
        if(dRight != null && getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP){
            rBounds = dRight.getBounds();
            final int x = (int)event.getX();
            if (x > this.getWidth() - 3 * rBounds.width()) {
                this.setText("");
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * A null right drawable is not stored, so hiding the icon keeps dRight available to show it
     * again.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(right != null){
            this.dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocused = focused;
        if (focused) {
            setEditTextDrawable();
            mPaint.setColor(0xff289bf0);
            invalidate();
        }else {
            setEditTextDrawable();
            mPaint.setColor(0xffbfbfbf);
            invalidate();
        }
    }

    /**
     * Draws the line after the text, 1px in from the bottom and side edges, in the current paint
     * colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(1, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
