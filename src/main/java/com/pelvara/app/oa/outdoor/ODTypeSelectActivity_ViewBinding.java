/*
 * Binds ODTypeSelectActivity's recycler view and confirm button from the given source view and
 * routes confirm button clicks, debounced, to target.confirm(); unbind reverses this.
 */
package com.pelvara.app.oa.outdoor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODTypeSelectActivity_ViewBinding implements Unbinder {
  private ODTypeSelectActivity target;

  private View confirmBtnView;

  @UiThread
  public ODTypeSelectActivity_ViewBinding(final ODTypeSelectActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // A single lookup serves both the field and the click handler, and the view is kept in
    // confirmBtnView so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.mConfirmBtn, "field 'mConfirmBtn' and method 'confirm'");
    target.mConfirmBtn = Utils.castView(view, R.id.mConfirmBtn, "field 'mConfirmBtn'", Button.class);
    confirmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ODTypeSelectActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mConfirmBtn = null;

    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
