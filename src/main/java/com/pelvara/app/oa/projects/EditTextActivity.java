/*
 * Shows a titled block of text that starts in read mode and, when the caller grants edit
 * permission, can switch to an editor and return the trimmed result. The caller starts it for a
 * result, passing the title, initial text, permission flag and optional options through
 * startAction. The single menu action toggles between reading and editing. When pressed while
 * editing, it returns RESULT_OK with REQUEST_TEXT and IS_EDIT and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.ContactSpanHelper;

public class EditTextActivity extends BaseActivity {


    public static final String IS_EDIT = "is_edit";
    public static final String REQUEST_TEXT = "request_text";
    public static final int EDIT_TASK_DETAIL = 1;//任务详情
    public static final int EDIT_TASK_TITLE = 2;
    private EditText editText;
    private TextView textView;
    private String text;
    private boolean editing;

    private boolean isEditPermission;
    private boolean isIdentifyNumber; //是否需要识别数字

    
    /**
     * Opens the screen without number highlighting or a length cap.
     */
    public static void startAction(Activity activity, String title, String text, boolean isEditPermission, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("isEditPermission", isEditPermission);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * "from" selects the length cap: EDIT_TASK_DETAIL allows 5000 characters, EDIT_TASK_TITLE
     * allows 50, and any other value allows no cap.
     */
    public static void startAction(Activity activity, String title, String text, boolean isEditPermission, boolean isIdentifyNumber, int from, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("isEditPermission", isEditPermission);
        intent.putExtra("isIdentifyNumber", isIdentifyNumber);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        initToolbar2();
        setTitle(getIntent().getStringExtra("title"));
        text = getIntent().getStringExtra("text"); //默认text
        isEditPermission = getIntent().getBooleanExtra("isEditPermission", false);
        isIdentifyNumber = getIntent().getBooleanExtra("isIdentifyNumber", false);
        editText = (EditText) findViewById(R.id.et_desc);
        textView = (TextView) findViewById(R.id.tv_desc);
        editText.setText(text);
        // Highlighting applies only to the read-only view, and only when there is text and the
        // caller asked for it.
        if (!TextUtils.isEmpty(text) && isIdentifyNumber) {
            ContactSpanHelper.setHighlightedText(this, textView, getResources().getColor(R.color.replay_to_color), text, null, null);
        } else {
            textView.setText(text);
        }
        // The editor starts hidden, so only the read view shows until the menu decides the mode.
        editText.setVisibility(View.GONE);

        if (getIntent().getIntExtra("from", 0) == EDIT_TASK_DETAIL) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        } else if (getIntent().getIntExtra("from", 0) == EDIT_TASK_TITLE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }

    }

    private void setReadMode(MenuItem item) {
        editing = false;
        item.setTitle("编辑");
        editText.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        AndroidUtils.hideKeyboard(this);
    }

    private void setEditMode(MenuItem item) {
        editing = true;
        item.setTitle("保存");
        editText.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        editText.requestFocus();
        // Puts the cursor after the existing text so typing appends to it.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setSelection(editText.getText().length());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        MenuItem moreItem = menu.findItem(R.id.action_move);
        // Without permission the action is hidden, so the text can never be edited or returned.
        // With permission, empty text opens straight into the editor and other text opens in read
        // mode.
        if (isEditPermission) {
            moreItem.setVisible(true);
            moreItem.setIcon(0);
            if(TextUtils.isEmpty(text)){
                setEditMode(moreItem);
            }else{
                setReadMode(moreItem);
            }
        } else {
            moreItem.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the trimmed editor content, so leading and trailing spaces are dropped and
        // all-space input comes back as an empty string.
        if (editing) {
            AndroidUtils.hideKeyboard(this);
            String desc = editText.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra(REQUEST_TEXT, desc);
            data.putExtra(IS_EDIT, true);
            setResult(RESULT_OK, data);
            finish();
        } else {
            setEditMode(item);
        }
        return true;
    }
}
