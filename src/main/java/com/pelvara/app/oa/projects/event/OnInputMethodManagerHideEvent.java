/*
 * Holds a single EditText, given at construction, in a public field for receivers to read.
 */
package com.pelvara.app.oa.projects.event;

import android.widget.EditText;

public class OnInputMethodManagerHideEvent {

    public EditText preFocusedView;

    public OnInputMethodManagerHideEvent(EditText preFocusedView) {
        this.preFocusedView = preFocusedView;
    }
}
