/*
 * Looks up the RecyclerView with id recycler in the inflated layout and stores it in
 * AgoraConfirmContactActivity's recycler field, throwing if it is absent or of another type.
 * unbind clears that field and this object's target. A second unbind throws IllegalStateException
 * because target is already null.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraConfirmContactActivity_ViewBinding implements Unbinder {
  private AgoraConfirmContactActivity target;

  @UiThread
  public AgoraConfirmContactActivity_ViewBinding(AgoraConfirmContactActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraConfirmContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
