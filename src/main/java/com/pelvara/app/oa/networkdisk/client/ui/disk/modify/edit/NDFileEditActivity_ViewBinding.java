/*
 * Copies the web view and the empty-state view from the inflated layout onto the edit activity's
 * fields. unbind sets them to null so the activity no longer holds the views. Unbind works once:
 * the stored target is cleared first, so a repeat call throws IllegalStateException.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class NDFileEditActivity_ViewBinding implements Unbinder {
  private NDFileEditActivity target;

  @UiThread
  public NDFileEditActivity_ViewBinding(NDFileEditActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NDFileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mEmptyView = null;
  }
}
