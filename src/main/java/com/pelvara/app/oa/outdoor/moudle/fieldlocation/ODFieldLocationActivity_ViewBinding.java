/*
 * Binds the activity's custom title view from the inflated layout and clears that reference again
 * on unbind. The constructor fails through findRequiredViewAsType if R.id.custom_title is absent.
 * unbind nulls the target first, so a second call throws.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODFieldLocationActivity_ViewBinding implements Unbinder {
  private ODFieldLocationActivity target;

  @UiThread
  public ODFieldLocationActivity_ViewBinding(ODFieldLocationActivity target, View source) {
    this.target = target;

    target.mCustomTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mCustomTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODFieldLocationActivity target = this.target;
    // A second unbind finds the target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomTitle = null;
  }
}
