/*
 * Binding helper that fills DebugSettingsActivity's five switch fields from a source view and
 * clears them again. The constructor looks up each id as a required SwitchCompat, so a missing
 * view or a view of the wrong type fails when binding, with a message that names the field. The
 * target is stored so that unbind can later null the same fields.
 */
package com.pelvara.app.oa.core.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class DebugSettingsActivity_ViewBinding implements Unbinder {
  private DebugSettingsActivity target;

  @UiThread
  public DebugSettingsActivity_ViewBinding(DebugSettingsActivity target, View source) {
    this.target = target;

    target.mSCShowUpgradeDialog = Utils.findRequiredViewAsType(source, R.id.sc_show_upgrade_dialog, "field 'mSCShowUpgradeDialog'", SwitchCompat.class);
    target.mNomalMapSC = Utils.findRequiredViewAsType(source, R.id.nmap_btn, "field 'mNomalMapSC'", SwitchCompat.class);
    target.mBDLocationSC = Utils.findRequiredViewAsType(source, R.id.bmap_btn, "field 'mBDLocationSC'", SwitchCompat.class);
    target.mAMapLocationSC = Utils.findRequiredViewAsType(source, R.id.amap_btn, "field 'mAMapLocationSC'", SwitchCompat.class);
    target.mTencentLocationSC = Utils.findRequiredViewAsType(source, R.id.tmap_btn, "field 'mTencentLocationSC'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugSettingsActivity target = this.target;
    // unbind may run only once: the stored target is nulled before the fields, so a second call
    // finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCShowUpgradeDialog = null;
    target.mNomalMapSC = null;
    target.mBDLocationSC = null;
    target.mAMapLocationSC = null;
    target.mTencentLocationSC = null;
  }
}
