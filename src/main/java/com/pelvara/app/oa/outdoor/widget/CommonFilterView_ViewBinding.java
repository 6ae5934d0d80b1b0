/*
 * Binds the four views of CommonFilterView's layout to its fields by id and clears them again on
 * unbind.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CommonFilterView_ViewBinding implements Unbinder {
    private CommonFilterView target;

    @UiThread
    public CommonFilterView_ViewBinding(CommonFilterView target, View source) {
        this.target = target;

        target.mPeopleView = Utils.findRequiredView(source, R.id.mPeopleView, "field 'mPeopleView'");
        target.mPeopleTV = Utils.findRequiredViewAsType(source, R.id.mPeopleTV, "field 'mPeopleTV'", TextView.class);
        target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.mOkBtn, "field 'mOkBtn'", TextView.class);
        target.mResetBtn = Utils.findRequiredViewAsType(source, R.id.mResetBtn, "field 'mResetBtn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommonFilterView target = this.target;
        // A second unbind throws here. The target reference is cleared before the fields so that
        // the check catches any later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPeopleView = null;
        target.mPeopleTV = null;
        target.mOkBtn = null;
        target.mResetBtn = null;
    }
}
