/*
 * Connects HrmTableActivity's webView and timeSelect fields to the views with ids webview and
 * time_select inside the given root. The constructor throws if either view is missing or has the
 * wrong type, and unbind sets both fields back to null.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmTableActivity_ViewBinding implements Unbinder {
  private HrmTableActivity target;

  @UiThread
  public HrmTableActivity_ViewBinding(HrmTableActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.timeSelect = Utils.findRequiredViewAsType(source, R.id.time_select, "field 'timeSelect'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmTableActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.timeSelect = null;
  }
}
