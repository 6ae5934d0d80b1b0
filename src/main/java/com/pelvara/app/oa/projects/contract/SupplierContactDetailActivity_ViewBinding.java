/*
 * Looks up SupplierContactDetailActivity's seven annotated views in its inflated layout, assigns
 * them, and clears them on unbind. Each lookup is required and typed, so a missing id or a wrong
 * widget class throws IllegalStateException during binding, naming the field.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;

public class SupplierContactDetailActivity_ViewBinding implements Unbinder {
    private SupplierContactDetailActivity target;

    @UiThread
    public SupplierContactDetailActivity_ViewBinding(SupplierContactDetailActivity target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.userLayout = Utils.findRequiredViewAsType(source, R.id.user_layout, "field 'userLayout'", RelativeLayout.class);
        target.tel = Utils.findRequiredViewAsType(source, R.id.tel, "field 'tel'", TextView.class);
        target.mobileBtn = Utils.findRequiredViewAsType(source, R.id.mobile_btn, "field 'mobileBtn'", ImageButton.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
        target.supplierRemark = Utils.findRequiredViewAsType(source, R.id.supplier_remark, "field 'supplierRemark'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SupplierContactDetailActivity target = this.target;
        // target is nulled before the fields are cleared, so calling unbind a second time throws
        // instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.username = null;
        target.userLayout = null;
        target.tel = null;
        target.mobileBtn = null;
        target.email = null;
        target.supplierRemark = null;
    }
}
