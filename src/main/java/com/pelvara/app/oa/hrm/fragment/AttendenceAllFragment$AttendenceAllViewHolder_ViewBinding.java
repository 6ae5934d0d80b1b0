/*
 * Links the three TextViews of one attendance-type row to the holder's fields and clears those
 * links later. The constructor looks each view up by id inside the row and assigns it. unbind
 * nulls the fields and the stored target, so a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendenceAllFragment$AttendenceAllViewHolder_ViewBinding implements Unbinder {
    private AttendenceAllFragment.AttendenceAllViewHolder target;

    @UiThread
    public AttendenceAllFragment$AttendenceAllViewHolder_ViewBinding(AttendenceAllFragment.AttendenceAllViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, if the id is missing from the
        // row or the view is not a TextView.
        target.typeName = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeName'", TextView.class);
        target.typeHint = Utils.findRequiredViewAsType(source, R.id.type_hint, "field 'typeHint'", TextView.class);
        target.typeNum = Utils.findRequiredViewAsType(source, R.id.type_num, "field 'typeNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AttendenceAllFragment.AttendenceAllViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are, so this binding can never be unbound twice.
        this.target = null;

        target.typeName = null;
        target.typeHint = null;
        target.typeNum = null;
    }
}
