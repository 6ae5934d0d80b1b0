/*
 * Binds the help_content WebView into HelpPageActivity.mWebView on construction and clears it in
 * unbind, following ButterKnife's Unbinder pattern. unbind nulls its target first, so a second
 * call throws IllegalStateException instead of clearing twice.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HelpPageActivity_ViewBinding implements Unbinder {
  private HelpPageActivity target;

  @UiThread
  public HelpPageActivity_ViewBinding(HelpPageActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.help_content, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
