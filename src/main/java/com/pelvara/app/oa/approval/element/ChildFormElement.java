/*
 * Wraps a child form as a single approval form item that shows a summary view and opens a preview
 * screen when tapped. The ApprovalViewFactory builds the view lazily on the first findView call,
 * and setModel asks the same factory to rebind that view to the new model. Reads through getValue,
 * getModel and getOptions all return the shared model after stamping its date with the current
 * time in milliseconds. The key given to the constructor is only passed on to the preview, while
 * getKey reports the model's id.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.approval.activity.ChildFormPreviewActivity;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.log.Logger;

/**
 * 文件名:com.pelvara.app.oa.approval.element.ChildFormElement.java<br>
 * 描述:子表单
 */
public class ChildFormElement implements View.OnClickListener, ApprovalFormItem {

    private ApprovalViewFactory renderer;

    private View view;

    private Context context;

    private String key;

    private LayoutInflater inflater;

    private ApprovalOptionsModel model;

    private boolean editable = true;

    private boolean readOnly;

    @Override
    public Object getValue() {
        return getModel();
    }

    public ChildFormElement(Context context, ApprovalViewFactory renderer,
                            ApprovalOptionsModel model, String key, boolean editable, boolean readOnly) {
        this.context = context;
        this.renderer = renderer;
        this.model = model;
        this.key = key;
        this.editable = editable;
        this.readOnly = readOnly;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onAttach();
    }

    public ApprovalOptionsModel getModel() {
        // A null model is returned as is, with no timestamp set.
        if (model != null) {
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    @Override
    public String getLabel() {
        return "childformitem";
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public String getKey() {
        return model == null ? "" : model.getId();
    }

    @Override
    public View findView(int id) {
        if (view == null) {
            createView();
        }
        return view;
    }

    public void onAttach() {
        Logger.log(ChildFormElement.class, "attach");
    }

    @Override
    public void refresh() {
        Logger.log(ChildFormElement.class, "detach");
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        if (model != null) {
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    @Override
    public void onClick(View view) {
        ChildFormPreviewActivity.navChildFormPreviewActivity(context, model, key, editable, readOnly, false);
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
        if (renderer != null) {
            renderer.bindView(view, model);
        }
    }

    private void createView() {
        // Without a renderer no view is built and the click listener is never attached.
        if (renderer != null) {
            view = renderer.createView(inflater, model);
            view.setOnClickListener(this);
        }
    }
}
