/*
 * Assigns DebugChangeEnvActivity's five views by id and throws if any is missing or of another
 * type; unbind sets them back to null. No listeners are bound here, because the activity sets its
 * own click listener.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

public class DebugChangeEnvActivity_ViewBinding implements Unbinder {
  private DebugChangeEnvActivity target;

  @UiThread
  public DebugChangeEnvActivity_ViewBinding(DebugChangeEnvActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks both that the id exists and that the view has the given class,
    // so a layout change that breaks either one fails here.
    target.releaseBtn = Utils.findRequiredViewAsType(source, R.id.releasebtn, "field 'releaseBtn'", Button.class);
    target.testBtn = Utils.findRequiredViewAsType(source, R.id.testbtn, "field 'testBtn'", Button.class);
    target.mApiServerPortEdt = Utils.findRequiredViewAsType(source, R.id.api_server_port, "field 'mApiServerPortEdt'", EditText.class);
    target.mMqttIpEdt = Utils.findRequiredViewAsType(source, R.id.mqtt_ip, "field 'mMqttIpEdt'", EditText.class);
    target.goBtn = Utils.findRequiredViewAsType(source, R.id.gobtn, "field 'goBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugChangeEnvActivity target = this.target;
    // unbind may run only once; a second call throws IllegalStateException because target is
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.releaseBtn = null;
    target.testBtn = null;
    target.mApiServerPortEdt = null;
    target.mMqttIpEdt = null;
    target.goBtn = null;
  }
}
