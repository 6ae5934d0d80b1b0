/*
 * Reduces a TextWatcher to a single callback that fires after each edit of the text.
 */
package com.pelvara.lib.statistic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells its listener when the text of a field has been changed.
 */
public class TextChangeWatcher implements TextWatcher {

    public interface Listener {
        void onChanged();
    }

    /**
     * Must not be null, because afterTextChanged calls it without a check.
     */
    private final Listener listener;

    public TextChangeWatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires once per change, after the Editable has been updated; the other two callbacks do
        // nothing.
        listener.onChanged();
    }
}
