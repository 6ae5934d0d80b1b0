/*
 * Connects AddAccountActivity's annotated fields and click method to the views under a given root.
 * The constructor finds each view by id, assigns the four fields, and attaches a debouncing
 * listener to the add, help and policy views that forwards to the activity's click method. The
 * required lookups throw an exception if a view is missing or has the wrong type. unbind clears
 * the fields and listeners and may run only once; a second call throws.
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

public class AddAccountActivity_ViewBinding implements Unbinder {
  private AddAccountActivity target;

  /**
   * Kept only so unbind can detach its listener.
   */
  private View viewAddBtn;

  private View viewHelpBtn;

  private View viewMailPolicy;

  @UiThread
  public AddAccountActivity_ViewBinding(final AddAccountActivity target, View source) {
    this.target = target;

    View view;
    target.accoutView = Utils.findRequiredViewAsType(source, R.id.user_account, "field 'accoutView'", LineEditText.class);
    target.passView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passView'", LineEditText.class);
    // One lookup serves both the addBtn field and the click binding; castView checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'click'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", Button.class);
    viewAddBtn = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.errorView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_btn, "method 'click'");
    viewHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_policy, "method 'click'");
    viewMailPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind hit the check above.
    this.target = null;

    target.accoutView = null;
    target.passView = null;
    target.addBtn = null;
    target.errorView = null;

    // Removing the listeners drops their references to the activity, since each one holds the
    // target.
    viewAddBtn.setOnClickListener(null);
    viewAddBtn = null;
    viewHelpBtn.setOnClickListener(null);
    viewHelpBtn = null;
    viewMailPolicy.setOnClickListener(null);
    viewMailPolicy = null;
  }
}
