/*
 * Copies the list and empty-view fields of HrmContactListActivity out of its layout, and clears
 * them on unbind. Each view must exist under its id with the expected type, or binding fails at
 * once.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmContactListActivity_ViewBinding implements Unbinder {
    private HrmContactListActivity target;

    @UiThread
    public HrmContactListActivity_ViewBinding(HrmContactListActivity hrmContactListActivity, View view) {
        this.target = hrmContactListActivity;
        hrmContactListActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.list, "field 'recyclerView'", RecyclerView.class);
        hrmContactListActivity.emptyView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HrmContactListActivity hrmContactListActivity = this.target;
        if (hrmContactListActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this reference is cleared, any later unbind call reaches the exception above.
        this.target = null;
        hrmContactListActivity.recyclerView = null;
        hrmContactListActivity.emptyView = null;
    }
}
