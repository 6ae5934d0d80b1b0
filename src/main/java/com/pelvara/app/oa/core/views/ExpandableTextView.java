/*
 * Text view that switches single-line mode on and off with each btnOnClick call. Every setText
 * call stores the text and buffer type and then passes them on unchanged.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends AppCompatTextView {
    private CharSequence originalText;
    private TextView.BufferType bufferType;
    private boolean trim = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Flips the flag, applies it as single-line mode and returns the new value. The flag starts
     * true, so the first call returns false and turns single-line mode off.
     */
    public boolean btnOnClick() {

        trim = !trim;
        setSingleLine(trim);
        return trim;

    }

    public void setText() {

        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {

        return originalText;
    }

    /**
     * Keeps the text and buffer type so that setText() can apply them again later.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.originalText = text;
        this.bufferType = type;
        setText();
    }


}
