/*
 * Connects CommonLinearItemView's view fields to the child views of a given source and later
 * clears them. The constructor looks up each id inside source and assigns it to the matching
 * field, and unbind nulls them again; the target reference records whether the binding is still
 * live.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CommonLinearItemView_ViewBinding implements Unbinder {
    private CommonLinearItemView target;

    @UiThread
    public CommonLinearItemView_ViewBinding(CommonLinearItemView target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, if the id is missing or the view has
        // another type, so the layout ids must match these fields.
        target.mLeftIV = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mLeftIV'", ImageView.class);
        target.mLeftTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mLeftTV'", TextView.class);
        target.mLeftRightTV = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'mLeftRightTV'", TextView.class);
        target.mRightView = Utils.findRequiredView(source, R.id.right_linear, "field 'mRightView'");
        target.mRightTV = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'mRightTV'", TextView.class);
        target.mRightET = Utils.findRequiredViewAsType(source, R.id.right_edit, "field 'mRightET'", EditText.class);
        target.mRightIV = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'mRightIV'", ImageView.class);
        target.mRedTipTV = Utils.findRequiredViewAsType(source, R.id.red_tip, "field 'mRedTipTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommonLinearItemView target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are null, the row's setters and getters have no views to act on.
        target.mLeftIV = null;
        target.mLeftTV = null;
        target.mLeftRightTV = null;
        target.mRightView = null;
        target.mRightTV = null;
        target.mRightET = null;
        target.mRightIV = null;
        target.mRedTipTV = null;
    }
}
