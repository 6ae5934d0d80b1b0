/*
 * A TextView that keeps its last real selection: when the selection is cleared to -1, it puts the
 * previous range back on spannable text instead of reporting the change, which keeps a click on a
 * span from resetting the selection state. On API 17 and below it also turns text selection off at
 * construction.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpanTextView extends TextView {

    public SpanTextView(Context context) {
        super(context);
        init();
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        if (Build.VERSION.SDK_INT <= 17){
            setTextIsSelectable(false);
        }
    }

    /**
     * Last selection with both ends valid; both are 0 until one is reported.
     */
    private int oldSelStart, oldSelEnd;

    /**
     * 避免在文本为Spanable的情况下点击span的时候选中状态的刷新
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (selStart != -1 && selEnd != -1){
            oldSelStart = selStart;
            oldSelEnd = selEnd;
            super.onSelectionChanged(selStart, selEnd);
        }else{
            CharSequence text = getText();
            if (text instanceof Spannable){
                // Non-spannable text is left as it is, and a cleared selection never reaches
                // super.
                Selection.setSelection((Spannable)text, oldSelStart, oldSelEnd);
            }
        }
    }
}
