/*
 * Connects a status row's views to its holder for ButterKnife: the constructor finds the name text
 * and the check box in the row view by id and stores them on the holder, and unbind clears them
 * once, detaching the holder from this binding.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ApprovalStatusListActivity$StatusViewHolder_ViewBinding implements Unbinder {
    private ApprovalStatusListActivity.StatusViewHolder target;

    @UiThread
    public ApprovalStatusListActivity$StatusViewHolder_ViewBinding(ApprovalStatusListActivity.StatusViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, with a message naming the field, if the row layout lacks
        // the id or the view is of another class.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApprovalStatusListActivity.StatusViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.check = null;
    }
}
