/*
 * Binds the views of one ODAssociateOutdoorAdapter row holder by id and clears them again on
 * unbind.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODAssociateOutdoorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ODAssociateOutdoorAdapter.ViewHolder target;

  @UiThread
  public ODAssociateOutdoorAdapter$ViewHolder_ViewBinding(ODAssociateOutdoorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description when the id is absent from the
    // row layout.
    target.mView = Utils.findRequiredView(source, R.id.mLinear, "field 'mView'");
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    // mTimeTV is bound to the mStatusTV view and mPlaceTV to the mTimeTV view, matching the
    // @BindView ids on the holder.
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.mStatusTV, "field 'mTimeTV'", TextView.class);
    target.mPlaceTV = Utils.findRequiredViewAsType(source, R.id.mTimeTV, "field 'mPlaceTV'", TextView.class);
    target.mTypeImage = Utils.findRequiredViewAsType(source, R.id.mTypeImage, "field 'mTypeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODAssociateOutdoorAdapter.ViewHolder target = this.target;
    // Target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mTitleTV = null;
    target.mTimeTV = null;
    target.mPlaceTV = null;
    target.mTypeImage = null;
  }
}
