/*
 * Copies the debug screen's name, access and current-user-authority text views and its
 * authority-group list onto the activity's fields. All four are required views: if any id is
 * missing from the layout, Utils.findRequiredViewAsType throws. unbind sets all four fields to
 * null. It works only once, because the stored target is cleared first and a second call throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mAccess = Utils.findRequiredViewAsType(source, R.id.tv_access, "field 'mAccess'", TextView.class);
    target.mCurrentUserAuthority = Utils.findRequiredViewAsType(source, R.id.tv_current_user_authority, "field 'mCurrentUserAuthority'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_authority_groups, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mAccess = null;
    target.mCurrentUserAuthority = null;
    target.mListView = null;
  }
}
