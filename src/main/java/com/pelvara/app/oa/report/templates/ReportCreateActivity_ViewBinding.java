/*
 * Connects a ReportCreateActivity to its views: the constructor looks up five views in the given
 * root by id and stores them in the activity's fields. unbind later sets those same fields to null
 * and drops the activity reference. The binding must be built after the layout is in place, and it
 * can be unbound only once.
 */
package com.pelvara.app.oa.report.templates;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ReportCreateActivity_ViewBinding implements Unbinder {
  private ReportCreateActivity target;

  @UiThread
  public ReportCreateActivity_ViewBinding(ReportCreateActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails here with a message
    // naming the field, rather than leaving a null field.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.element_container, "field 'container'", TemplateAtomLayout.class);
    target.headers = Utils.findRequiredViewAsType(source, R.id.content_header, "field 'headers'", LinearLayout.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", LinearLayout.class);
    target.tails = Utils.findRequiredViewAsType(source, R.id.content_tail, "field 'tails'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportCreateActivity target = this.target;
    // target is cleared on the first call, so a second unbind finds null and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollview = null;
    target.container = null;
    target.headers = null;
    target.body = null;
    target.tails = null;
  }
}
