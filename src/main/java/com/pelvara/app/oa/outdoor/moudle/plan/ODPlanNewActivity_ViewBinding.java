/*
 * Binds the views of the plan-editing activity's layout to that activity's fields, and clears them
 * again. The constructor looks up each id in the given source view and assigns the result to the
 * matching field on the target. unbind() then sets every one of those fields back to null and
 * drops the target. A second unbind() call throws, because the target reference is already gone.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.widget.CommonLinearItemView;

public class ODPlanNewActivity_ViewBinding implements Unbinder{

    /**
     * Held only so unbind() can reach the bound fields; once it is null, the bindings count as
     * cleared.
     */
    private ODPlanNewActivity target;

    @UiThread
    public ODPlanNewActivity_ViewBinding(ODPlanNewActivity target, View source) {
        this.target = target;

        // The required lookup fails if the id is absent from source, and the quoted description
        // names the field in that error. The AsType variant also casts the view to the given
        // class.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.mTitleView, "field 'mTitleView'", CommonLinearItemView.class);
        target.mPlaceView = Utils.findRequiredViewAsType(source, R.id.mPlaceView, "field 'mPlaceView'", CommonLinearItemView.class);
        // Plain findRequiredView is used here, so this field receives an untyped View rather than
        // a specific widget class.
        target.mStartTimeView = Utils.findRequiredView(source, R.id.mStartTimeView, "field 'mStartTimeView'");
        target.mStartDateTV = Utils.findRequiredViewAsType(source, R.id.mStartDateTV, "field 'mStartDateTV'", TextView.class);
        target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.mStartTimeTV, "field 'mStartTimeTV'", TextView.class);
        target.mEndTimeView = Utils.findRequiredView(source, R.id.mEndTimeView, "field 'mEndTimeView'");
        target.mEndDateTV = Utils.findRequiredViewAsType(source, R.id.mEndDateTV, "field 'mEndDateTV'", TextView.class);
        target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.mEndTimeTV, "field 'mEndTimeTV'", TextView.class);
        target.mAssociateLinear = Utils.findRequiredViewAsType(source, R.id.mAssociateLinear, "field 'mAssociateLinear'", LinearLayout.class);
        target.mAssociateView = Utils.findRequiredViewAsType(source, R.id.mAssociateView, "field 'mAssociateView'", CommonLinearItemView.class);
        target.mReportContentEdit = Utils.findRequiredViewAsType(source, R.id.mReportContentEdit, "field 'mReportContentEdit'", EditText.class);
        target.mChargePeopleView = Utils.findRequiredViewAsType(source, R.id.mChargePeopleView, "field 'mChargePeopleView'", CommonLinearItemView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ODPlanNewActivity target = this.target;
        // This guard makes unbind() one-shot: calling it again finds the target already null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the guard above trips on any later call.
        this.target = null;

        // Nulling each field releases the layout's views even if the activity object itself stays
        // referenced.
        target.mTitleView = null;
        target.mPlaceView = null;
        target.mStartTimeView = null;
        target.mStartDateTV = null;
        target.mStartTimeTV = null;
        target.mEndTimeView = null;
        target.mEndDateTV = null;
        target.mEndTimeTV = null;
        target.mAssociateLinear = null;
        target.mAssociateView = null;
        target.mReportContentEdit = null;
        target.mChargePeopleView = null;
    }
}
