/*
 * Full-screen editor for one value. The caller supplies a label, maximum length, required flag,
 * starting value, input type and a callback, and receives the trimmed, checked text through that
 * callback when the confirm menu item is tapped. The callback is not put in the intent: getIntent
 * stashes it with AppHelper under this class, and onCreate takes it back. Checks run in two
 * stages: validate covers the required flag and length, and onOptionsItemSelected then applies the
 * number and phone rules for the given input type.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

public class CrmUpdateActivity extends BaseActivity {

    /**
     * Taken from the AppHelper stash in onCreate; may be null, in which case confirming just
     * closes the screen.
     */
    private CrmTextCallback callback;
    private EditText editText;
    public static final String DESCRIPTION = "description";
    public static final String MAX_LENGTH = "maxLength";
    public static final String REQUIRED = "required";
    public static final String VALUE = "value";
    public static final String INPUT_TYPE = "inputType";

    private String description;
    private int maxLength;
    private boolean required;
    private int inputType;

    public static Intent getIntent(Context context, String description, int maxLength, boolean required, String value, int inputType, CrmTextCallback callback) {
        Intent intent = new Intent(context, CrmUpdateActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(MAX_LENGTH, maxLength);
        intent.putExtra(REQUIRED, required);
        intent.putExtra(VALUE, value);
        intent.putExtra(INPUT_TYPE, inputType);
        AppHelper.stashByClass(CrmUpdateActivity.class, callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_update);
        initToolbar2();
        callback = (CrmTextCallback) AppHelper.takeByClass(CrmUpdateActivity.class);
        Intent intent = getIntent();
        description = intent.getStringExtra(DESCRIPTION);
        String value = intent.getStringExtra(VALUE);

        // Defaults apply when an extra is missing: maxLength 1 and inputType 1.
        maxLength = intent.getIntExtra(MAX_LENGTH, 1);
        required = intent.getBooleanExtra(REQUIRED, false);
        inputType = intent.getIntExtra(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        setTitle(description);
        editText = (EditText) findViewById(R.id.et_content);
        editText.setText(value);

        // Negative input types fall back to plain text.
        int flag = (inputType < 0) ? InputType.TYPE_CLASS_TEXT : inputType;

        // Text-class types become multi-line and get no length filter, so their length is checked
        // only by validate on confirm. All other classes are hard-capped at maxLength while
        // typing; for example, a phone type with maxLength 11 stops accepting input after 11
        // characters.
        if ((flag & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            flag |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            editText.setInputType(flag);
        } else {
            editText.setInputType(flag);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Numeric types (TYPE_CLASS_NUMBER or 8194) get the watcher that rejects a leading dot.
        if (flag == InputType.TYPE_CLASS_NUMBER || flag == 8194) {
            addLeadingDotWatcher();
        }
        // Places the cursor after any prefilled text.
        if (!TextUtils.isEmpty(value)) editText.setSelection(value.length());
    }

    private boolean validate(String value) {
        // Empty text fails only when required. Non-empty text fails when it is longer than
        // maxLength, measured after trimming. Anything else passes.
        if (TextUtils.isEmpty(value) && required) {
            Toast.makeText(this, getResources().getString(R.string.crm_custom_edit_text_error_require, description), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(value) && value.length() > maxLength) {
            Toast.makeText(this, getResources().getString(R.string.crm_custom_edit_text_error_length, description, maxLength), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void addLeadingDotWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text beginning with "." is wiped entirely, not just the dot; setText fires
                // this watcher again, but the now-empty text no longer matches.
                if (s.toString().startsWith(".")) {
                    editText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tv_right) {
            // Trimmed before every check, so whitespace alone counts as empty for the required
            // rule.
            String value = editText.getText().toString().trim();
            if (validate(value)) {
                // These checks test the raw inputType rather than the computed flag, so a negative
                // inputType skips them.
                if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == 8194) {
                    if (value.endsWith(".")) {
                        // A trailing dot is dropped, so "12." is returned as "12".
                        value = value.substring(0, value.length() - 1);
                    }
                    // Only the plain number type requires digits; 8194 accepts decimals such as
                    // "3.5".
                    if (inputType == InputType.TYPE_CLASS_NUMBER && !TextUtils.isDigitsOnly(value)) {
                        Toast.makeText(this, "只允许输入纯数字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                if (inputType == InputType.TYPE_CLASS_PHONE && !CustomerModeSwitch.isNumericLike(value)) {
                    Toast.makeText(this, R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // The callback gets the cleaned value before the screen closes.
                    if (callback != null) callback.onResult(value);
                    finish();
                }

            }
        }
        // Also reached when validate fails, which leaves the screen open after the toast.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the confirmed text; one instance is handed over per getIntent call through the
     * AppHelper stash.
     */
    public interface CrmTextCallback {
        void onResult(String text);
    }
}
