/*
 * Contract each approval form field view implements: it exposes its label, key, value and options,
 * can refresh itself, and validates its own input.
 */
package com.pelvara.app.oa.approval.core;

import android.view.View;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * Desc:   所有子view实现此接口
 *
 */

public interface ApprovalFormItem<T> {
    String getLabel();

    boolean isRequired();

    T getValue();

    View findView(int resId);

    void refresh();

    String getKey();

    boolean validate();

    ApprovalOptionsModel getOptions();
}
