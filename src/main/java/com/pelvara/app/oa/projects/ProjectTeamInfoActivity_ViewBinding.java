/*
 * Binds the team info screen's five view fields from the given root view and sends clicks on the
 * mViewAllRow view to the activity's OnClick method. unbind clears those fields and removes that
 * click listener. Every lookup is required and fails when the id is missing or the view has
 * another type, and unbind may succeed only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.HorizontalMembersView;

public class ProjectTeamInfoActivity_ViewBinding implements Unbinder {
    private ProjectTeamInfoActivity target;

    /**
     * Kept only so that unbind can detach the listener, since the activity has no field for this
     * row.
     */
    private View viewAllRow;

    @UiThread
    public ProjectTeamInfoActivity_ViewBinding(ProjectTeamInfoActivity target, View source) {
        this.target = target;

        View view;
        target.mProjectsView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mProjectsView'", ExpandableListView.class);
        target.mViewAll = Utils.findRequiredViewAsType(source, R.id.mViewAll, "field 'mViewAll'", TextView.class);
        target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
        target.mMembersView = Utils.findRequiredViewAsType(source, R.id.view_members, "field 'mMembersView'", HorizontalMembersView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        view = Utils.findRequiredView(source, R.id.mViewAllRow, "method 'OnClick'");
        viewAllRow = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling OnClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectTeamInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later unbind call stops at the exception above.
        this.target = null;

        target.mProjectsView = null;
        target.mViewAll = null;
        target.mRightArrow = null;
        target.mMembersView = null;
        target.fab = null;

        // Removing the listener also drops the reference to the activity that the listener holds
        // through target.
        viewAllRow.setOnClickListener(null);
        viewAllRow = null;
    }
}
