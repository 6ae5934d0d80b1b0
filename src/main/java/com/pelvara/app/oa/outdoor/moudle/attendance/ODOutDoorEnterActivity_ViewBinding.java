/*
 * ButterKnife binder that fills six view fields of the activity from the inflated layout, three as
 * TextView and the rest as plain View, and nulls them all on unbind.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODOutDoorEnterActivity_ViewBinding implements Unbinder {
  private ODOutDoorEnterActivity target;

  @UiThread
  public ODOutDoorEnterActivity_ViewBinding(ODOutDoorEnterActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if its id is missing from the
    // layout; the TextView lookups also throw when the view found is of another type.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mFabClose = Utils.findRequiredViewAsType(source, R.id.mCloseText, "field 'mFabClose'", TextView.class);
    target.mOutDoor = Utils.findRequiredView(source, R.id.mOutDoor, "field 'mOutDoor'");
    target.mOutIn = Utils.findRequiredView(source, R.id.mOutIn, "field 'mOutIn'");
    target.mOutPlan = Utils.findRequiredView(source, R.id.mOutPlan, "field 'mOutPlan'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ODOutDoorEnterActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views, so they must not be used
    // after unbind.
    target.mRootView = null;
    target.mTitle = null;
    target.mFabClose = null;
    target.mOutDoor = null;
    target.mOutIn = null;
    target.mOutPlan = null;
  }
}
