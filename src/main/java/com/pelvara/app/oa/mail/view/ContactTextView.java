/*
 * A text view with a plain checked flag that ContactAutoLayout sets and reads to mark the selected
 * chip. The flag does not change how the view draws, so callers restyle the view themselves.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 代替RadioButton的TextView
 */
public class ContactTextView extends AppCompatTextView {
    
    private boolean isChecked;
    
    public ContactTextView(Context context) {
        super(context);
        setChecked(false);
    }

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public ContactTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChecked(false);
    }
    
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    
    public boolean isChecked() {
        return isChecked;
    }
}
