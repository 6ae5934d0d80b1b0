/*
 * Binds PermissionSetActivity's avatar view and five text views from a source view by resource id,
 * and clears them on unbind. Each lookup goes through Utils with the field name and the expected
 * class. unbind drops the target reference, nulls all six fields, and throws IllegalStateException
 * if called again after the bindings are cleared.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class PermissionSetActivity_ViewBinding implements Unbinder {
    private PermissionSetActivity target;

    @UiThread
    public PermissionSetActivity_ViewBinding(PermissionSetActivity target, View source) {
        this.target = target;

        // The field name string is used by the helper to name the field when the view is missing
        // or has another type.
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);
        target.mTvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_user_department, "field 'mTvDepartment'", TextView.class);
        target.mTvCustomerPermission = Utils.findRequiredViewAsType(source, R.id.tv_customer_permission, "field 'mTvCustomerPermission'", TextView.class);
        target.mTvContactPermission = Utils.findRequiredViewAsType(source, R.id.tv_contact_permission, "field 'mTvContactPermission'", TextView.class);
        target.mTvContractPermission = Utils.findRequiredViewAsType(source, R.id.tv_contract_permission, "field 'mTvContractPermission'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionSetActivity target = this.target;
        // A second call sees target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the bound views.
        target.mAvatar = null;
        target.mTvName = null;
        target.mTvDepartment = null;
        target.mTvCustomerPermission = null;
        target.mTvContactPermission = null;
        target.mTvContractPermission = null;
    }
}
