/*
 * Binds and clears ODModuleActivity's nine view fields. The constructor looks each id up in the
 * source view and casts it where the field needs a specific type. The quoted field name in each
 * lookup appears in the error if that view is missing. unbind clears the target reference first
 * and then nulls every field, so a second call finds no target and throws.
 */
package com.pelvara.app.oa.outdoor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODModuleActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private ODModuleActivity target;

    @UiThread
    public ODModuleActivity_ViewBinding(ODModuleActivity target, View source) {
        this.target = target;

        // Views typed only as View use findRequiredView with no cast; the rest are cast to their
        // field types.
        target.mFabButton = Utils.findRequiredViewAsType(source, R.id.mFabButton, "field 'mFabButton'", FloatingActionButton.class);
        target.mFieldView = Utils.findRequiredView(source, R.id.mFieldView, "field 'mFieldView'");
        target.mFieldOpenIV = Utils.findRequiredViewAsType(source, R.id.mFieldOpenIV, "field 'mFieldOpenIV'", ImageView.class);
        target.mFieldCountTV = Utils.findRequiredViewAsType(source, R.id.mFieldCountTV, "field 'mFieldCountTV'", TextView.class);
        target.mPlanAllView = Utils.findRequiredView(source, R.id.mPlanAllView, "field 'mPlanAllView'");
        target.mPlanAllTV = Utils.findRequiredViewAsType(source, R.id.mPlanAllTV, "field 'mPlanAllTV'", TextView.class);
        target.mPlanView = Utils.findRequiredViewAsType(source, R.id.mPlanView, "field 'mPlanView'", LinearLayout.class);
        target.mOutdoorView = Utils.findRequiredViewAsType(source, R.id.mOutdoorView, "field 'mOutdoorView'", LinearLayout.class);
        target.mOutdoorAllView = Utils.findRequiredView(source, R.id.mOutdoorAllView, "field 'mOutdoorAllView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ODModuleActivity target = this.target;
        // A repeated unbind fails here instead of silently nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each bound field is nulled so the activity holds no view references after unbind.
        target.mFabButton = null;
        target.mFieldView = null;
        target.mFieldOpenIV = null;
        target.mFieldCountTV = null;
        target.mPlanAllView = null;
        target.mPlanAllTV = null;
        target.mPlanView = null;
        target.mOutdoorView = null;
        target.mOutdoorAllView = null;
    }
}
