/*
 * A RichEditor subclass that adds nothing and offers only the three-argument constructor.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

public class EditorInScrollView extends RichEditor {

    public EditorInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
