/*
 * Wires the btn_auth_list view in SecurityCenterActivity's layout to its openRecordList method and
 * removes that link on unbind. The constructor throws through findRequiredView if the view is
 * missing from the layout. DebouncingOnClickListener drops taps that arrive in quick succession.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

public class SecurityCenterActivity_ViewBinding implements Unbinder {
  private SecurityCenterActivity target;

  private View authListView;

  @UiThread
  public SecurityCenterActivity_ViewBinding(final SecurityCenterActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_auth_list, "method 'openRecordList'");
    authListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRecordList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, so the cleanup below runs at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener stops the view from holding the activity through the anonymous
    // callback.
    authListView.setOnClickListener(null);
    authListView = null;
  }
}
