/*
 * Binds the activity's title and floating-button fields to views looked up by id in the given
 * root, then clears them on unbind. A missing view or one of another type makes the constructor
 * throw, and unbind works only once.
 */
package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ReportListActivity_ViewBinding implements Unbinder {
    private ReportListActivity target;

    @UiThread
    public ReportListActivity_ViewBinding(ReportListActivity target, View source) {
        this.target = target;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
        target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fabAdd'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first makes any repeated unbind fail the check above.
        this.target = null;
        target.mTitleView = null;
        target.fabAdd = null;
    }
}
