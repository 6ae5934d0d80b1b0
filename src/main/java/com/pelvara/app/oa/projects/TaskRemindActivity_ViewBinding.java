/*
 * Connects TaskRemindActivity's bound view fields to views found under the given root and nulls
 * them again on unbind. The constructor must run before the activity touches those fields.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskRemindActivity_ViewBinding implements Unbinder {

    /**
     * Held only between construction and unbind; null marks the bindings as cleared.
     */
    private TaskRemindActivity target;

    @UiThread
    public TaskRemindActivity_ViewBinding(TaskRemindActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or wrong view class fails here, with the quoted
        // field name in the error.
        target.createRemind = Utils.findRequiredViewAsType(source, R.id.create_remind, "field 'createRemind'", LinearLayout.class);
        target.taskRemindContainer = Utils.findRequiredViewAsType(source, R.id.task_remind_container, "field 'taskRemindContainer'", LinearLayout.class);
        target.checkbox1 = Utils.findRequiredViewAsType(source, R.id.checkbox1, "field 'checkbox1'", CheckBox.class);
        target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'layout1'", RelativeLayout.class);
        target.checkbox2 = Utils.findRequiredViewAsType(source, R.id.checkbox2, "field 'checkbox2'", CheckBox.class);
        target.layout2 = Utils.findRequiredViewAsType(source, R.id.layout2, "field 'layout2'", RelativeLayout.class);
        target.checkbox3 = Utils.findRequiredViewAsType(source, R.id.checkbox3, "field 'checkbox3'", CheckBox.class);
        target.layout3 = Utils.findRequiredViewAsType(source, R.id.layout3, "field 'layout3'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TaskRemindActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the activity no longer holds its views.
        target.createRemind = null;
        target.taskRemindContainer = null;
        target.checkbox1 = null;
        target.layout1 = null;
        target.checkbox2 = null;
        target.layout2 = null;
        target.checkbox3 = null;
        target.layout3 = null;
    }
}
