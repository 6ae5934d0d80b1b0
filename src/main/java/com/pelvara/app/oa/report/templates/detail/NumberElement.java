/*
 * Shows a numeric report field as a text input and saves the entry as simpleContent. The entry is
 * held in value: createView inflates the view once, copies non-empty stored content into value,
 * then binds the view. While the field is editable, a text watcher keeps value in step with the
 * input. isValueEmpty, toJson and toModel all read only value, so before createView runs they see
 * just the model's initial state, not stored content.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import org.json.JSONObject;

public class NumberElement extends ElementTemplate {

    public NumberElement(EModel model) {
        super(model);
    }

    /**
     * The entry exactly as typed; null until restored, and null again after the input is cleared.
     * It is never parsed, so whatever the input type lets through is saved.
     */
    String value;

    transient View rootView;

    /**
     * A number keyboard that allows a decimal point. Only editable bindings apply it, and it is
     * package-visible and not final.
     */
    int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    @Override
    public boolean isValueEmpty() {
        return TextUtils.isEmpty(value);
    }

    @Override
    public Object toJson() {
        JSONObject data = new JSONObject();
        JsonUtils2.putObject(data, "templateNodeId", model.getId());
        // The key is left out when value is empty, so the output then holds only templateNodeId.
        if (!TextUtils.isEmpty(value)) {
            JsonUtils2.putObject(data, "simpleContent", value);
        }
        return data;
    }

    @Override
    public ElementModel toModel() {
        ElementModel element = new ElementModel();
        element.templateNodeId = model.getId();
        if (!TextUtils.isEmpty(value)) {
            element.simpleContent = value;
        }

        return element;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);

            restoreValue();
            bindView();
        }
        return rootView;
    }

    @Override
    public void hideTitle() {
        if (rootView != null) {
            AndroidUtils.shakeView(rootView.findViewById(R.id.title_layout));
        }
    }

    private void restoreValue() {
        // An empty stored value leaves value as it is instead of overwriting it.
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            value = model.getSimpleContent();
        }
    }

    private void bindView() {
        TextView title = (TextView) rootView.findViewById(R.id.element_title);
        title.setText(model.getName());
        // The hint row here shows the unit text, not the description the other elements use.
        String describe = model.getUnitText();
        if (!TextUtils.isEmpty(describe)) {
            TextView notifyHint = (TextView) rootView.findViewById(R.id.element_notify_hint);
            notifyHint.setText(describe);
            notifyHint.setVisibility(View.VISIBLE);
        }
        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        EditText editText = (EditText) rootView.findViewById(R.id.et_data);
        editText.setText(value);
        editText.setVisibility(View.VISIBLE);
        // Read-only: the cursor is moved to the end and the input is disabled. No watcher is
        // added, so value stays as restored.
        if (!isEditable()) {
            editText.setSelection(editText.length());
            editText.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                editText.setHint(model.getSimpleProperty());
            }
            editText.setInputType(inputType);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Cleared input becomes null rather than an empty string; isValueEmpty and
                    // both serializers then treat the field as having no value.
                    if (TextUtils.isEmpty(s.toString())) {
                        value = null;
                    } else {
                        value = s.toString();
                    }
                }
            });
        }
    }
}
