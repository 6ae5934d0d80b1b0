/*
 * Binds a MailApplyActivity's domain input, error text and OK button from a source view, and sends
 * OK clicks to the activity's onClick through a debounced listener. The binding holds the target
 * and the button view so that unbind can null the fields and detach the listener.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.LineEditText;

public class MailApplyActivity_ViewBinding implements Unbinder {
  private MailApplyActivity target;

  private View applyButtonView;

  @UiThread
  public MailApplyActivity_ViewBinding(final MailApplyActivity target, View source) {
    this.target = target;

    View view;
    target.domainInput = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'domainInput'", LineEditText.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'errorMsg'", TextView.class);
    // The button is found once as a plain View, so the same reference serves the cast field and
    // the listener kept in applyButtonView.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'applyButton' and method 'onClick'");
    target.applyButton = Utils.castView(view, R.id.btn_ok, "field 'applyButton'", Button.class);
    applyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MailApplyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of silently running again.
    this.target = null;

    target.domainInput = null;
    target.errorMsg = null;
    target.applyButton = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}
