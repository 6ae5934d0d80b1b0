/*
 * Fills the avatar, name and title fields of one contact row holder from its item view, and nulls
 * them again on unbind. Every lookup is required and type-checked, so the row layout must contain
 * all three ids with matching view types. After the first unbind the holder reference is gone, and
 * any further call fails.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class HrmContactListActivity$HrmContactListViewHolder_ViewBinding implements Unbinder {
    private HrmContactListActivity.HrmContactListViewHolder holder;

    @UiThread
    public HrmContactListActivity$HrmContactListViewHolder_ViewBinding(HrmContactListActivity.HrmContactListViewHolder hrmContactListViewHolder, View view) {
        this.holder = hrmContactListViewHolder;
        hrmContactListViewHolder.avatar = Utils.findRequiredViewAsType(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
        hrmContactListViewHolder.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        hrmContactListViewHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HrmContactListActivity.HrmContactListViewHolder hrmContactListViewHolder = this.holder;
        if (hrmContactListViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped first, which makes a repeated unbind throw instead of
        // clearing the fields twice.
        this.holder = null;
        hrmContactListViewHolder.avatar = null;
        hrmContactListViewHolder.name = null;
        hrmContactListViewHolder.title = null;
    }
}
