/*
 * Connects a ZXingScanTextActivity to its layout: it stores the content TextView in the activity's
 * field and makes the copy view call copy() with the tapped view. unbind() clears the field and
 * the listener, and it throws if the binding was already cleared.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZXingScanTextActivity_ViewBinding implements Unbinder {
  private ZXingScanTextActivity target;

  private View copyView;

  @UiThread
  public ZXingScanTextActivity_ViewBinding(final ZXingScanTextActivity target, View source) {
    this.target = target;

    View view;
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'copy'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copy(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ZXingScanTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes any later unbind() call fail at the check above.
    this.target = null;

    target.tv_content = null;

    copyView.setOnClickListener(null);
    copyView = null;
  }
}
