/*
 * Shows a form item's preset text in a selectable TextView that cannot be edited, and adds no
 * value to the form. The constructor stores the id and the model. The view is inflated on the
 * first findView call and that same view is returned on every later call. The value is always an
 * empty string, the item never reports itself as required, and validation always passes.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 可复制文本框
 */
public final class ReadonlyTextElement implements ApprovalFormItem {
    private ApprovalOptionsModel model;
    private View rootView;
    private TextView textView;
    /**
     * Copied from the model at construction, so getKey keeps returning this id even if setModel
     * later swaps the model.
     */
    private String modelId;
    private Context context;

    public ReadonlyTextElement(Context context, ApprovalOptionsModel model) {
        modelId = model.getId();
        this.context = context;
        setModel(model);
        initialize();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout's root keeps none of its XML layout params, so
        // full-width, wrap-height params with a bottom margin are set by hand below.
        rootView = inflater.inflate(R.layout.approval_readonly_layout, null);
        textView = (TextView) rootView.findViewById(R.id.text);
        textView.setTextIsSelectable(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp_);
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        // The text is set only when propertiesValue is non-empty, since TextUtils.isEmpty also
        // covers null; otherwise the layout's own text stays.
        if (model != null && model.propertiesValue() != null && !TextUtils.isEmpty(model.propertiesValue())) {
            textView.setText(model.propertiesValue());
        }
        rootView.setLayoutParams(layoutParams);
    }

    // --- 表单元素 ---
    @Override
    public void refresh() {
    }

    @Override
    public View findView(int key) {
        // The key is ignored. Because refresh does nothing, model changes made after the first
        // call never reach the built view.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    @Override
    public String getLabel() {
        // The label is the model's type, or an empty string when there is no model.
        return model == null ? "" : model.getType();
    }

    @Override
    public Object getValue() {
        return getEmptyValue();
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public ApprovalOptionsModel getOptions() {

        return model;
    }

    @Override
    public String getKey() {
        return modelId;
    }

    @Override
    public boolean validate() {
        return true;
    }

    public String getEmptyValue() {
        return "";
    }

    public void initialize() {
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
    }
}
