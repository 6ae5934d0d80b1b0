/*
 * Lets the user edit the quoted original message as HTML in a RichEditor and hand the result back
 * to the caller. The text travels both ways through AppHelper's per-class stash rather than
 * through intent extras. startAction stashes it before launching, and onCreate takes it into the
 * editor. The confirm button stashes editor.getHtml() and finishes with RESULT_OK and an empty
 * intent, so the caller must read the stash when it handles request code 110.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.view.RichEditor;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AppHelper;

public class EditOriginalActivity extends EmailBaseActivity {

    public static void startAction(Activity context, String originalText) {
        AppHelper.stashByClass(EditOriginalActivity.class, originalText);
        context.startActivityForResult(new Intent(context, EditOriginalActivity.class), 110);
    }

    private RichEditor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_original_email);

        setNaviRightListener(getString(R.string.email_ok), new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent();
                String html = editor.getHtml();
                AppHelper.stashByClass(EditOriginalActivity.class, html);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setNaviTitle(getString(R.string.email_edit_original));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        editor = (RichEditor) findViewById(R.id.re_content);
        editor.setHtml((String) AppHelper.takeByClass(EditOriginalActivity.class));
    }
}
