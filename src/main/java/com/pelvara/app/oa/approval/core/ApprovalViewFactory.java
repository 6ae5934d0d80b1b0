/*
 * Two-step view building for a form option: createView inflates a view for the model, then
 * bindView fills a given view with that model's data.
 */
package com.pelvara.app.oa.approval.core;

import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * Desc: 按照ElementType 创建并绑定具体View
 **/
public interface ApprovalViewFactory {
    View createView(LayoutInflater inflater, ApprovalOptionsModel item);
    void bindView(View view, ApprovalOptionsModel item);
}
