/*
 * Implements AssociateView with one vertical LinearLayout that callers fill row by row.
 * updateAssociateType first lets the type refresh its own detail view, then moves that view into
 * the container. Rows appear in the order of the calls, so callers clear the container before
 * adding the types again.
 */
package com.pelvara.app.oa.associate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.pelvara.app.oa.associate.model.AssociateType;

/**
 * A vertical list holding one row per association type that has data; a type without data shows
 * no row.
 */
public class AssociateDetailViewImpl implements AssociateView {
    /**
     * Passed to each type's updateDetailView when it refreshes its row.
     */
    private Context context;
    private LinearLayout container;

    public AssociateDetailViewImpl(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void clearAllViews() {
        container.removeAllViews();
    }

    @Override
    public void updateAssociateType(AssociateType associateType, boolean enabled) {
        // A null type, one with no detail view, or one with null or empty data adds nothing.
        if (associateType == null || associateType.detailView == null
                || associateType.getData() == null || associateType.getData().isEmpty()) {
            return;
        }
        // The type updates its detail view before the view is attached, so the row shows the
        // current data and enabled state.
        associateType.updateDetailView(context, associateType, enabled);
        ViewParent parent = associateType.detailView.getParent();
        // Android refuses to add a view that already has a parent, so the detail view is detached
        // first. Calling this twice for the same type therefore moves its row to the end instead
        // of failing.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(associateType.detailView);
        }
        container.addView(associateType.detailView);
    }
}
