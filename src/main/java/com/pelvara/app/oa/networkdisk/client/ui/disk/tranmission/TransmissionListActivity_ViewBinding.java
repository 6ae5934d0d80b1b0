/*
 * Assigns the activity's TabLayout and content FrameLayout from the root view by id, and nulls
 * them in unbind. A missing view, or one of the wrong type, fails during lookup. A second unbind
 * throws IllegalStateException because the first call cleared the target.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TransmissionListActivity_ViewBinding implements Unbinder {
    private TransmissionListActivity target;

    @UiThread
    public TransmissionListActivity_ViewBinding(TransmissionListActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mLayoutContent'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransmissionListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind fail the null check instead of nulling
        // fields twice.
        this.target = null;

        target.mTabLayout = null;
        target.mLayoutContent = null;
    }
}
