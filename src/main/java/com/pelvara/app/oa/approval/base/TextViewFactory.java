/*
 * Fallback view factory that shows a model's name in a plain TextView, with empty text for a null
 * model.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class TextViewFactory implements ApprovalViewFactory {

    private Context context;

    public TextViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(LayoutInflater inflater, ApprovalOptionsModel model) {
        TextView textView = new TextView(context);
        textView.setText(model == null ? "" : model.getName());

        return textView;
    }

    @Override
    public void bindView(View view, ApprovalOptionsModel model) {
        // Views that are not TextViews are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setText(model == null ? "" : model.getName());
        }
    }

}
