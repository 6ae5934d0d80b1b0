/*
 * Builds and rebinds the row view for one child item of a form. The row shows a title with the
 * item's display name, or its name when that is empty, and a hint that is hidden in read-only
 * mode.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalTag;
import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 表单子项的视图工厂
 */

public class ChildFormItemViewFactory implements ApprovalViewFactory {


    private boolean readOnly = false;

    /**
     * Only readOnly is kept; it decides hint visibility for every view this factory creates.
     */
    public ChildFormItemViewFactory(ApprovalTag key, boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public View createView(LayoutInflater inflater, ApprovalOptionsModel model) {
        View rootView = inflater.inflate(R.layout.approval_childform_item_layout, null);

        final ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) rootView.findViewById(R.id.element_title);
        holder.hintView = (TextView) rootView.findViewById(R.id.detail_hint);
        // The holder is stored as the tag so bindView can reach the text views without looking
        // them up again; bindView therefore needs a view made by createView.
        rootView.setTag(holder);

        holder.titleView.setText(getDisplayText(model));
        holder.hintView.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void bindView(View holder, ApprovalOptionsModel model) {
        if (holder != null) {
            final ViewHolder viewHolder = (ViewHolder) holder.getTag();
            viewHolder.titleView.setText(getDisplayText(model));
        }
    }

    /**
     * A null model gives an empty string; the display name wins only when the properties exist and
     * the name is non-empty.
     */
    private String getDisplayText(ApprovalOptionsModel model) {
        String displayName = "";
        if (model != null) {
            if ((model.getProperties() != null) && (model.propertiesDisplayName() != null)
                    && !TextUtils.isEmpty(model.propertiesDisplayName())) {
                displayName = model.propertiesDisplayName();
            } else {
                displayName = model.getName();
            }
        }
        return displayName;
    }


    private class ViewHolder {
        private TextView titleView;
        private TextView hintView;
    }
}
