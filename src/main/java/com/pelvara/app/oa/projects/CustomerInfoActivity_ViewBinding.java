/*
 * Looks up each view that CustomerInfoActivity needs by id in the given root and assigns it to the
 * matching field; a missing or wrongly typed view fails at bind time. unbind reverses this exactly
 * once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CustomerInfoActivity_ViewBinding implements Unbinder {
    private CustomerInfoActivity target;

    @UiThread
    public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.cardView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'cardView'", FrameLayout.class);
        target.add_txt = Utils.findRequiredViewAsType(source, R.id.add_txt, "field 'add_txt'", TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
        target.cancel_btn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancel_btn'", Button.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'layout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomerInfoActivity target = this.target;
        // A second unbind call throws, because the target reference is cleared after the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.cardView = null;
        target.add_txt = null;
        target.mCheckBox = null;
        target.cancel_btn = null;
        target.layout = null;
    }
}
