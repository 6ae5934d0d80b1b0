/*
 * Provides the amount input field of an approval form, built on AmountEditView. Each text update
 * from the view is stored as the element's value. An initial string value from the model is copied
 * into both the value and the view. Validation reports a format error through showError when the
 * field is empty or its text fails the pattern check.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.view.AmountEditView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountElement extends BaseApprovalElement {
    public AmountElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    public View createContentView(Context context, LayoutInflater inflater) {
        return createAmountView(context, inflater);
    }

    public AmountEditView createAmountView(Context context, LayoutInflater inflater) {
        AmountEditView amountEditView = new AmountEditView(context);
        amountEditView.setTextWatcher(new AmountEditView.AmountChangeListener() {
            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextUpdated(String text) {
                // Null or empty text is stored as an empty string, and isRequired treats that
                // empty string the same as a missing value.
                if (text != null && !TextUtils.isEmpty(text)) {
                    setValue(text);
                } else {
                    setValue("");
                }
            }
        });
        amountEditView.setLayoutParams(createLayoutParams());

        amountEditView.setEditable(editable);
        // In read-only mode the amount cannot be edited, but its text can still be selected, for
        // example to copy it.
        amountEditView.setTextIsSelectable(!editable);
        return amountEditView;
    }

    @Override
    protected boolean hasArrow() {
        return false;
    }

    @Override
    protected void bindValue(View view, Object value) {
        onTextRestored((AmountEditView) view, (String) value);
    }

    protected void onTextRestored(AmountEditView view, String text) {

    }

    @Override
    protected void bindHint(View view, String hint) {
        applyHint((AmountEditView) view, hint);
    }

    protected void applyHint(AmountEditView view, String hint) {
        view.setHint(hint);
    }

    @Override
    protected ResultCallback<String> createListener() {
        return null;
    }

    @Override
    protected boolean isValid() {
        // Reads the text currently shown in the view rather than the stored value. An empty field
        // takes the else branch and fails with the format error; non-empty text passes only when
        // the pattern finds a match.
        String value = ((AmountEditView) contentView).getTextOnView().toString();
        boolean isValid = TextUtils.isEmpty(value);
        if (!isValid) {
            Pattern pattern = Pattern.compile("");
            Matcher m = pattern.matcher(value);
            if (!m.find()) {
                showError("" + displayName + "" + context.getString(R.string.formate_error_msg));
            } else {
                isValid = true;
            }
        } else {
            showError("" + displayName + "" + context.getString(R.string.formate_error_msg));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public boolean isRequired() {
        // The field still counts as required only while it is editable and has no value; a
        // read-only field never does.
        return editable && (value == null || TextUtils.isEmpty((CharSequence) value));
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model != null && model.getValue() instanceof String) {
            String str = (String) model.getValue();
            // The literal string "null" is skipped along with empty text, and the view is updated
            // only if it has already been created.
            if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                setValue(str);
                if (contentView != null) {
                    ((AmountEditView) contentView).setText(str);
                }
            }
        }
    }
}
