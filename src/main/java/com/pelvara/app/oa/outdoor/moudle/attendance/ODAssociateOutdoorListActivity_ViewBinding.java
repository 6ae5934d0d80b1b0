/*
 * ButterKnife binder that assigns the activity's RecyclerView from the inflated layout on
 * construction and clears it on unbind.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODAssociateOutdoorListActivity_ViewBinding implements Unbinder {
  private ODAssociateOutdoorListActivity target;

  @UiThread
  public ODAssociateOutdoorListActivity_ViewBinding(ODAssociateOutdoorListActivity target,
      View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the layout lacks this id or the view found
    // is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODAssociateOutdoorListActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
