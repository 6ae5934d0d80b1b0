/*
 * Shows one amount field of a report form and keeps its current text in content. createView
 * inflates the row and calls bindView only on the first call, so the title, hint, unit, required
 * mark and preset are applied once per instance. In editable mode, a listener on the
 * AmountEditView copies each text update into content. isValueEmpty, toJson and toModel all read
 * that field. setEditable has to be called before the first createView, because the editable
 * branch is chosen only during that single binding.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.AmountEditView;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import org.json.JSONObject;

public class AmountTemplate extends ElementTemplate {

    /**
     * Holds the amount as text, and null or empty means no value. Binding fills it from the model
     * preset, and after that the edit listener keeps it current.
     */
    String content;

    transient View view;
    transient AmountEditView amountView;

    public AmountTemplate(EModel e) {
        super(e);
    }

    @Override
    public boolean isValueEmpty() {
        return TextUtils.isEmpty(content);
    }

    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        // The result is {"templateNodeId": id, "simpleContent": content}. toModel copies the same
        // pair into an ElementModel.
        JsonUtils2.putObject(json, "templateNodeId", model.getId());
        JsonUtils2.putObject(json, "simpleContent", content);
        return json;
    }

    @Override
    public ElementModel toModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        elementModel.simpleContent = content;
        return elementModel;
    }

    @Override
    public View createView(ViewGroup rootView) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_amount, rootView, false);
            // Runs only inside the null check above, so a later createView returns the cached row
            // without binding it again.
            bindView(rootView);
        }
        return view;
    }

    @Override
    public void hideTitle(){
        // As in the other templates, nothing happens when this is called before createView.
        if (view != null) {
            AndroidUtils.shakeView(view.findViewById(R.id.title_layout));
        }
    }

    private void bindView(ViewGroup rootView) {
        ((TextView) view.findViewById(R.id.element_title)).setText(model.getName());
        String notifyText = model.getDescribe();
        if (!TextUtils.isEmpty(notifyText)) {
            TextView notify = (TextView) view.findViewById(R.id.element_notify_hint);
            notify.setText(notifyText);
            notify.setVisibility(View.VISIBLE);
        }
        String unitText = model.getUnitText();
        if (!TextUtils.isEmpty(unitText)) {
            TextView unit = (TextView) view.findViewById(R.id.element_unit);
            unit.setText(unitText);
        }
        View tvAsterisk = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            tvAsterisk.setVisibility(View.VISIBLE);
        } else {
            tvAsterisk.setVisibility(View.GONE);
        }

        amountView = (AmountEditView) view.findViewById(R.id.et_data);
        amountView.setVisibility(View.VISIBLE);
        TextView textView = amountView.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(rootView.getContext().getResources().getColor(R.color.color_333333));
        textView.setHintTextColor(rootView.getContext().getResources().getColor(R.color.color_cccccc));
        //设置默认金额
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }
        // When the model has no preset, a value that content already holds is still shown in the
        // field.
        if (!TextUtils.isEmpty(content)) {
            amountView.setText(content);
        }

        // Read-only rows get neither a hint nor a listener, so content keeps whatever it held
        // after the preset step.
        if (!isEditable()) {
            amountView.setEditable(false);
        } else {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                amountView.setHint(model.getSimpleProperty());
            }
            amountView.setTextWatcher(new AmountEditView.AmountChangeListener() {
                @Override
                public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextUpdated(String text) {
                    // An empty update resets content to null, so isValueEmpty becomes true again
                    // once the user clears the field.
                    if (text == null || TextUtils.isEmpty(text)) {
                        content = null;
                    } else {
                        content = text;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

        }
    }

}
