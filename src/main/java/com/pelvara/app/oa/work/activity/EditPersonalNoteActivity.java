/*
 * Edits a free-text introduction limited to INTRODUCTION_MAX_SIZE characters. A caller stashes a
 * NoteParams through runActivity, and onCreate takes it back by class, finishing at once if
 * nothing is there. onCreate then finds and filters the input before preloading the stashed text.
 * The check-mark item only passes the current text to the params' callback. The screen stays open,
 * and closeActivity lets the caller dismiss it while it is on top.
 */
package com.pelvara.app.oa.work.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

public class EditPersonalNoteActivity extends BaseActivity {

    /**
     * Limit handed to LengthInputFilter together with the too_much_words message.
     */
    public static final int INTRODUCTION_MAX_SIZE = 600;

    /**
     * Carries the initial text and callback through the stash. text defaults to empty so
     * setSelection gets 0 when a caller leaves it unset.
     */
    public static class NoteParams {
        public String text = "";
        public TextValidator callback = null;
    }

    public interface TextValidator {
        boolean validate(String data);
    }

    private NoteParams params;
    private EditText noteInput;

    /**
     * The params are stashed under this class before the start, because onCreate looks them up by
     * the same key rather than through Intent extras.
     */
    public static void runActivity(Context from, NoteParams params) {
        AppHelper.stashByClass(EditPersonalNoteActivity.class, params);
        from.startActivity(new Intent(from, EditPersonalNoteActivity.class));
    }

    /**
     * Finishes only when the top activity is this screen, so a call made after it has closed
     * leaves whatever page is now on top.
     */
    public static void closeActivity() {
        Activity activity = AppHelper.getTopActivity();
        if (activity instanceof EditPersonalNoteActivity) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_personal_note);
        initToolbar2();
        // A null result, as when the screen is started without runActivity, closes it before any
        // view is touched.
        params = (NoteParams) AppHelper.takeByClass(EditPersonalNoteActivity.class);
        if (params == null) {
            finish();
            return;
        }

        // Order matters: initViews assigns noteInput and its filter, and showNote
        // then writes into it.
        initViews();
        showNote();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setIcon(R.drawable.ic_check_black);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next_step:
                // The boolean result is not used, and nothing else happens on submit, so leaving
                // the screen is up to the callback, for instance through closeActivity.
                if (params.callback != null) {
                    params.callback.validate(noteInput.getText().toString());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNote() {
        noteInput.setText(params.text);
        // Puts the cursor after the preloaded text, at 12 for a 12-character note.
        noteInput.setSelection(params.text.length());
    }

    private void initViews() {
        setTitle("介绍");
        noteInput = (EditText) findViewById(R.id.edittext_personal_note);
        // The filter is in place before showNote calls setText, so the preloaded text
        // also passes through it.
        noteInput.setFilters(new InputFilter[]{new LengthInputFilter(INTRODUCTION_MAX_SIZE, getString(R.string.too_much_words))});
    }
}
