/*
 * Looks up the eleven views that HrmDetailActivity fills from a notice and assigns them to its
 * fields, then clears them all on unbind. Every lookup is required and type-checked, so the layout
 * must provide each id with the matching view type. This includes the regularization section, even
 * for users who never see it.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmDetailActivity_ViewBinding implements Unbinder {
    private HrmDetailActivity target;

    @UiThread
    public HrmDetailActivity_ViewBinding(HrmDetailActivity hrmDetailActivity, View view) {
        // The target is stored before any lookup, so unbind can clear the fields later even though
        // nothing here reads it back.
        this.target = hrmDetailActivity;
        hrmDetailActivity.titleTv = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleTv'", TextView.class);
        hrmDetailActivity.timeTv = Utils.findRequiredViewAsType(view, R.id.time, "field 'timeTv'", TextView.class);
        hrmDetailActivity.toTv = Utils.findRequiredViewAsType(view, R.id.to, "field 'toTv'", TextView.class);
        hrmDetailActivity.toWhoTv = Utils.findRequiredViewAsType(view, R.id.to_who, "field 'toWhoTv'", TextView.class);
        hrmDetailActivity.contentTv = Utils.findRequiredViewAsType(view, R.id.content, "field 'contentTv'", TextView.class);
        hrmDetailActivity.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        hrmDetailActivity.department = Utils.findRequiredViewAsType(view, R.id.department, "field 'department'", TextView.class);
        hrmDetailActivity.jobTitle = Utils.findRequiredViewAsType(view, R.id.jobtitle, "field 'jobTitle'", TextView.class);
        hrmDetailActivity.entryDate = Utils.findRequiredViewAsType(view, R.id.entry_date, "field 'entryDate'", TextView.class);
        hrmDetailActivity.regularizationDate = Utils.findRequiredViewAsType(view, R.id.regularization_date, "field 'regularizationDate'", TextView.class);
        hrmDetailActivity.regularizationLayout = Utils.findRequiredViewAsType(view, R.id.regularization_layout, "field 'regularizationLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HrmDetailActivity hrmDetailActivity = this.target;
        if (hrmDetailActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first turns any second unbind into the exception above. The
        // activity's view fields are then reset one by one, so none of them still points at the
        // old views.
        this.target = null;
        hrmDetailActivity.titleTv = null;
        hrmDetailActivity.timeTv = null;
        hrmDetailActivity.toTv = null;
        hrmDetailActivity.toWhoTv = null;
        hrmDetailActivity.contentTv = null;
        hrmDetailActivity.name = null;
        hrmDetailActivity.department = null;
        hrmDetailActivity.jobTitle = null;
        hrmDetailActivity.entryDate = null;
        hrmDetailActivity.regularizationDate = null;
        hrmDetailActivity.regularizationLayout = null;
    }
}
