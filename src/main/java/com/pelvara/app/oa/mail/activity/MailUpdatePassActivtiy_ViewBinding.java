/*
 * Assigns the activity's three annotated view fields from the source view by id and clears them
 * again in unbind. findRequiredViewAsType throws if a view is missing or has the wrong type.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class MailUpdatePassActivtiy_ViewBinding implements Unbinder {
  private MailUpdatePassActivtiy target;

  @UiThread
  public MailUpdatePassActivtiy_ViewBinding(MailUpdatePassActivtiy target, View source) {
    this.target = target;

    // The description string names the field in the exception raised when the id is not found.
    target.mailAddr = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'mailAddr'", EditText.class);
    target.mail_pass = Utils.findRequiredViewAsType(source, R.id.mail_pass, "field 'mail_pass'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'save'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailUpdatePassActivtiy target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddr = null;
    target.mail_pass = null;
    target.save = null;
  }
}
