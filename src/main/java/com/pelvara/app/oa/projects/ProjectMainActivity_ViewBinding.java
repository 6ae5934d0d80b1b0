/*
 * Binds the six tab-bar views of ProjectMainActivity by id. Each lookup fails with the named field
 * when the view is missing or has another type. unbind drops every reference to these views and
 * can run only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectMainActivity_ViewBinding implements Unbinder {
    private ProjectMainActivity target;

    @UiThread
    public ProjectMainActivity_ViewBinding(ProjectMainActivity target, View source) {
        this.target = target;

        target.iconProject = Utils.findRequiredViewAsType(source, R.id.icon_project, "field 'iconProject'", ImageView.class);
        target.textProject = Utils.findRequiredViewAsType(source, R.id.text_project, "field 'textProject'", TextView.class);
        target.tabProject = Utils.findRequiredViewAsType(source, R.id.tab_project, "field 'tabProject'", LinearLayout.class);
        target.iconContract = Utils.findRequiredViewAsType(source, R.id.icon_contract, "field 'iconContract'", ImageView.class);
        target.textContract = Utils.findRequiredViewAsType(source, R.id.text_contract, "field 'textContract'", TextView.class);
        target.tabContract = Utils.findRequiredViewAsType(source, R.id.tab_contract, "field 'tabContract'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectMainActivity target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every bound field, so the activity no longer holds its tab views through them.
        target.iconProject = null;
        target.textProject = null;
        target.tabProject = null;
        target.iconContract = null;
        target.textContract = null;
        target.tabContract = null;
    }
}
