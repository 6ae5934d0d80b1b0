/*
 * An edit text whose right compound drawable acts as a clear button. It listens to its own focus
 * and text changes and shows the icon only while it has focus and text. An ACTION_UP inside the
 * icon's horizontal span empties the field. A listener passed to setOnFocusChangeListener is
 * stored and called after the view's own handling.
 */
package com.pelvara.design.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.lib.design.R;

/**
 * A text field with a clear button at its right end: the button shows while the field has focus
 * and text, and a tap on it empties the field.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private boolean hasFocus;
    private OnFocusChangeListener outerFocusListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A drawableRight from the layout is the clear button; otherwise the design's own.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.design_clear_text);
        }
        // setCompoundDrawables draws a drawable with the bounds it already has, so these must be
        // set. onTouchEvent also reads the icon width from them.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The icon starts hidden because the field has no focus yet.
        setClearIconVisible(false);
        // Going through super keeps this view as the registered focus listener; the override below
        // only stores the caller's listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The listener is only stored. onFocusChange passes each focus change on to it.
        outerFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are checked only while the icon is shown, which is while the right slot is filled.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // Only x is tested, between the padded right edge and one icon width before it. With
            // width 400, paddingRight 16 and a 48 px icon, the range is 336 to 384.
            boolean onClear = event.getX() > right - clearDrawable.getBounds().width() && event.getX() < right;
            if (onClear) {
                // Clearing fires onTextChanged, which hides the icon. Returning true keeps the
                // parent class from handling this up event.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && length() > 0);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is swapped; the other three drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Without focus a text change does not show the icon, so text set from code leaves the
        // icon hidden until the field gains focus.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
