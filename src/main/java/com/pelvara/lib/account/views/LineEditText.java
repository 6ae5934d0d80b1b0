/*
 * An EditText that draws an underline along its bottom, grey when unfocused and another color when
 * focused. It shows its right-hand clear icon only while focused with text present, and a tap near
 * the right edge on that icon clears the text. The overridden setCompoundDrawables stores the icon
 * in dRight, so hiding it by passing nulls keeps it for later display.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class LineEditText extends EditText {

	private boolean hasFocused = false;

	private Drawable dRight;
	private Rect rBounds;
	private Paint mPaint;

	/**
	 * This two-argument constructor is the only one, and it builds mPaint before initEditText
	 * runs, so onDraw and focus changes always have a paint.
	 */
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStrokeWidth(3);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFBFBFBF);
		initEditText();
	}

	private void initEditText() {

		// 设置初始图片
		setEditTextDrawable();

		// 监听文本框内容变化事件
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				setEditTextDrawable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 当文本框内容为空或未获得焦点时，不显示删除图标，反之显示
	 */
	public void setEditTextDrawable() {
		if (getText().toString().length() == 0 || !hasFocused) {
			setCompoundDrawables(null, null, null, null);
		} else {
			setCompoundDrawables(null, null, dRight, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// After detach the stored icon is dropped, so the clear icon stays hidden until a non-null
		// right drawable is set again.
		dRight = null;
		rBounds = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable, so the clear check runs only
		// while the icon is showing.
		if (dRight != null && getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rBounds = dRight.getBounds();
				final int x = (int) event.getX();
				// A tap counts as "clear" when its x within the view lies within three icon widths
				// of the view's right edge. For example, a 40 px icon in a 1080 px wide view clears
				// on taps beyond 960.
				if (x > this.getWidth() - 3 * rBounds.width()) {
					this.setText("");
					event.setAction(MotionEvent.ACTION_CANCEL);// 防止立即获得第二次在点击焦点
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		if (right != null) {
			dRight = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		this.hasFocused = focused;
		if (focused) {
			setEditTextDrawable();

			mPaint.setColor(0xFF289BF0);
			invalidate();
		} else {
			setEditTextDrawable();
			mPaint.setColor(0xFFBFBFBF);
			invalidate();
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// These are the last pixel row and column: a 120 px tall view draws from (1, 119) to
		// (width-1, 119).
		int y = this.getHeight() - 1;
		int x = this.getWidth() - 1;

		canvas.drawLine(1, y, x, y, mPaint);
	}
}
