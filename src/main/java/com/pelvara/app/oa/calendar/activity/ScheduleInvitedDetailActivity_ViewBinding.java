/*
 * Connects ScheduleInvitedDetailActivity's recyclerView and textView fields to views found under
 * the given root. findRequiredViewAsType throws, naming the field, when a view is missing or of a
 * different type. unbind clears both fields.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleInvitedDetailActivity_ViewBinding implements Unbinder {
    private ScheduleInvitedDetailActivity target;

    @UiThread
    public ScheduleInvitedDetailActivity_ViewBinding(ScheduleInvitedDetailActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.users_grid, "field 'recyclerView'", RecyclerView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.department_content, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduleInvitedDetailActivity target = this.target;
        // A second unbind throws, because the target reference was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.textView = null;
    }
}
