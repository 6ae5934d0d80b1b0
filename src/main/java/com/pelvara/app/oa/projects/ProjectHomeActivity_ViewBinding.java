/*
 * Attaches ProjectHomeActivity's post list and refresh layout. The constructor looks each view up
 * by id in the source view and casts it, failing with the quoted field name when the view is
 * absent or has the wrong type; unbind clears both fields again.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;

public class ProjectHomeActivity_ViewBinding implements Unbinder {
    private ProjectHomeActivity target;

    @UiThread
    public ProjectHomeActivity_ViewBinding(ProjectHomeActivity target, View source) {
        this.target = target;

        target.project_posts = Utils.findRequiredViewAsType(source, R.id.project_post, "field 'project_posts'", ListView.class);
        target.materialRefreshLayout = Utils.findRequiredViewAsType(source, R.id.material_layout, "field 'materialRefreshLayout'", MaterialRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectHomeActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.project_posts = null;
        target.materialRefreshLayout = null;
    }
}
