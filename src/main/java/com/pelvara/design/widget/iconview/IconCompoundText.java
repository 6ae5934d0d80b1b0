/*
 * Draws one icon beside a centered TextView's text, on the left, top, right or bottom, sized from
 * layout attributes or the icon's own size. The constructor and setCompoundDrawables choose the
 * icon and its side, setText records the text's pixel width, and onDraw uses both to place the
 * icon. In DRAWABLE_MODE_CENTER, onDraw then shifts the canvas so the icon and text are centered
 * together. In DRAWABLE_MODE_TEXT_CENTER, the text stays centered and the icon sits beside it.
 */
package com.pelvara.design.widget.iconview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvara.lib.design.R;

@SuppressLint("NewApi")
public class IconCompoundText extends TextView {

	/**
	 * Side codes stored in gravity; 0 means no icon is set.
	 */
	private static final int DRAWBLE_GRAVITY_LEFT = 1;
	private static final int DRAWBLE_GRAVITY_TOP = 2;
	private static final int DRAWBLE_GRAVITY_RIGHT = 3;
	private static final int DRAWBLE_GRAVITY_BOTTOM = 4;

	private Drawable mDrawable;
	private int mDrawableMode;
	public static final int DRAWABLE_MODE_CENTER = 0;
	public static final int DRAWABLE_MODE_TEXT_CENTER = 1;

	/**
	 * gravity holds one of the side codes above, not a Gravity flag.
	 */
	private int mDrawablePadding, mDrawableWidth, mDrawableHeight, gravity;
	/**
	 * Single-line pixel width of the current text, used by onDraw for left and right placement.
	 */
	private float textLength;
	private Rect rect;

	public IconCompoundText(Context context) {
		this(context, null);
	}

	public IconCompoundText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconCompoundText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IconCompoundWidget, defStyle, 0);
		Drawable drawableLeft = a
				.getDrawable(R.styleable.IconCompoundWidget_drawableLeft);
		Drawable drawableTop = a
				.getDrawable(R.styleable.IconCompoundWidget_drawableTop);
		Drawable drawableRight = a
				.getDrawable(R.styleable.IconCompoundWidget_drawableRight);
		Drawable drawableBottom = a
				.getDrawable(R.styleable.IconCompoundWidget_drawableBottom);

		// This sets mDrawableWidth and mDrawableHeight to the icon's intrinsic size, so any
		// explicit size must be applied after it.
		setCompoundDrawables(drawableLeft, drawableTop, drawableRight,
				drawableBottom);
		mDrawablePadding = a
				.getDimensionPixelSize(
						R.styleable.IconCompoundWidget_drawablePadding,
						getResources()
								.getDimensionPixelSize(
										R.dimen.iconcompoundText_widget_default_drawable_padding));

		mDrawableMode = a.getInteger(
				R.styleable.IconCompoundWidget_drawableMode,
				DRAWABLE_MODE_CENTER);
		// Goes through the override below, so the padding is only stored for onDraw and never
		// passed to TextView's own compound layout.
		setCompoundDrawablePadding(mDrawablePadding);

		int sizeWidth = a.getDimensionPixelSize(
				R.styleable.IconCompoundWidget_drawableWidth, 0);
		int sizeHeight = a.getDimensionPixelSize(
				R.styleable.IconCompoundWidget_drawableHeight, 0);

		setCompoundDrawablesSize(sizeWidth, sizeHeight);
		setGravity(Gravity.CENTER);
		rect = new Rect();
		a.recycle();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Measured with the view's paint as one unwrapped line, so text that wraps is still
		// treated as one line's width.
		textLength = getPaint().measureText(text == null ? "" : text.toString());
	}

	@Override
	public void setCompoundDrawablePadding(int pad) {
		mDrawablePadding = pad;
		invalidate();
	}

	public void setDrawableMode(int drawableMode) {
		if (drawableMode != DRAWABLE_MODE_CENTER
				&& drawableMode != DRAWABLE_MODE_TEXT_CENTER) {
			throw new IllegalStateException("the mode " + drawableMode
					+ " is not supported");
		}
		this.mDrawableMode = drawableMode;
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		boolean drawables = left != null || top != null || right != null
				|| bottom != null;

		// When all are null, the previous drawable is released and cleared.
		if (!drawables) {
			if (mDrawable != null) {
				mDrawable.setCallback(null);
				unscheduleDrawable(mDrawable);
			}
			mDrawable = null;
			gravity = 0;
			mDrawableWidth = 0;
			mDrawableHeight = 0;
			invalidate();
		} else {
			// Only one icon is kept; when several are given, the last non-null in left, top,
			// right, bottom order wins, so left plus right keeps right.
			if (left != null) {
				mDrawable = left;
				gravity = DRAWBLE_GRAVITY_LEFT;
			}
			if (top != null) {
				mDrawable = top;
				gravity = DRAWBLE_GRAVITY_TOP;
			}
			if (right != null) {
				mDrawable = right;
				gravity = DRAWBLE_GRAVITY_RIGHT;
			}
			if (bottom != null) {
				mDrawable = bottom;
				gravity = DRAWBLE_GRAVITY_BOTTOM;
			}
			mDrawableWidth = mDrawable.getIntrinsicWidth();
			mDrawableHeight = mDrawable.getIntrinsicHeight();
		}
		if (mDrawable != null) {
			mDrawable.setCallback(null);
			unscheduleDrawable(mDrawable);
			mDrawable.setCallback(this);
			mDrawable.setState(getDrawableState());
			mDrawable.setVisible(getVisibility() == VISIBLE, false);
			mDrawable.setState(null);
			// The view is never shorter than the icon's intrinsic height, even if an explicit
			// smaller size is set.
			setMinHeight(mDrawable.getIntrinsicHeight());
		}
		refreshDrawableState();
	}

	public void setCompoundDrawablesSize(int sizeWidth, int sizeHeight) {
		// Both sizes must be non-zero; otherwise the current size is kept.
		if (sizeWidth != 0 && sizeHeight != 0) {
			mDrawableWidth = sizeWidth;
			mDrawableHeight = sizeHeight;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The icon is drawn first, and then the canvas is translated without a restore, so the
		// super.onDraw call at the end draws the text with that shift.
		if (mDrawable != null) {

			float textSize = getTextSize();
			if (gravity == DRAWBLE_GRAVITY_LEFT) {
				rect.top = (getMeasuredHeight() - mDrawableHeight) / 2 + 1;
				rect.bottom = rect.top + mDrawableHeight;
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					// Centers icon, padding and text as one block; example: width 300, icon 24,
					// text 100, padding 8 gives left (300-24-100-8)/2 = 84 and right 108.
					rect.left = (int) (getMeasuredWidth() - mDrawableWidth
							- textLength - mDrawablePadding) / 2;
				} else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
					// Example with the same numbers: text starts at (300-100)/2 = 100, so left =
					// 100-24-8 = 68, which leaves an 8 px gap.
					rect.left = (int) ((getMeasuredWidth() - textLength) / 2
							- mDrawableWidth - mDrawablePadding);
				}

				rect.right = rect.left + mDrawableWidth;
				mDrawable.setBounds(rect);
				mDrawable.draw(canvas);
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					// Half of icon plus padding: 16 moves the centered text from 100 to 116, which
					// is 8 px past the icon's right edge at 108.
					canvas.translate((mDrawablePadding + mDrawableWidth) / 2, 0);
				}
			} else if (gravity == DRAWBLE_GRAVITY_RIGHT) {
				rect.top = (getMeasuredHeight() - mDrawableHeight) / 2 + 1;
				rect.bottom = rect.top + mDrawableHeight;
				int miniWidth = (mDrawablePadding + mDrawableWidth) / 2;
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					// Example: ((300-100)-8-24)/2 + 100 + 8 = 192; after the -16 shift below, the
					// text spans 84 to 184.
					rect.left = (int) (((getMeasuredWidth() - textLength)
							- mDrawablePadding - mDrawableWidth) / 2
							+ textLength + mDrawablePadding);

				} else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
					rect.left = (int) ((getMeasuredWidth() - textLength) / 2
							+ textLength + mDrawablePadding);
				}
				rect.right = rect.left + mDrawableWidth;
				mDrawable.setBounds(rect);
				mDrawable.draw(canvas);
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					canvas.translate(-miniWidth, 0);
				}
			} else if (gravity == DRAWBLE_GRAVITY_TOP) {
				rect.left = (getMeasuredWidth() - mDrawableWidth) / 2;
				rect.right = rect.left + mDrawableWidth;
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					// Vertical placement uses the text size as the text's height, so multi-line
					// text is not accounted for.
					rect.top = (int) ((getMeasuredHeight()
							- textSize - mDrawableHeight - mDrawablePadding) / 2);
				} else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
					rect.top = (int) ((getMeasuredHeight() - textSize) / 2
							- mDrawableHeight - mDrawablePadding);
				}

				rect.bottom = rect.top + mDrawableHeight;
				mDrawable.setBounds(rect);
				mDrawable.draw(canvas);
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					canvas.translate(0, (mDrawableHeight + mDrawablePadding) / 2);
				}

			} else if (gravity == DRAWBLE_GRAVITY_BOTTOM) {
				int miniHeight = (mDrawablePadding + mDrawableHeight) / 2;
				rect.left = (getMeasuredWidth() - mDrawableWidth) / 2;
				rect.right = rect.left + mDrawableWidth;
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					// Places the icon below a block of text height plus padding plus icon height
					// that is centered vertically.
					rect.top = (int) (textSize
							+ (getMeasuredHeight() - textSize - mDrawableHeight - mDrawablePadding)
							/ 2 + mDrawablePadding);
				} else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
					rect.top = (int) (textSize + (getMeasuredHeight() - textSize)
							/ 2 + mDrawablePadding);
				}

				rect.bottom = rect.top + mDrawableHeight;
				mDrawable.setBounds(rect);
				mDrawable.draw(canvas);
				if (mDrawableMode == DRAWABLE_MODE_CENTER) {
					canvas.translate(0, -miniHeight);
				}

			}

		}
		super.onDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mDrawable != null) {
			int[] myDrawableState = getDrawableState();
			// Keeps the icon's pressed, focused and similar states in step with the view's state.
			mDrawable.setState(myDrawableState);
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets the icon's invalidation and scheduling callbacks reach this view, since it is not
		// one of TextView's own compound drawables.
		return who == mDrawable || super.verifyDrawable(who);
	}
}
