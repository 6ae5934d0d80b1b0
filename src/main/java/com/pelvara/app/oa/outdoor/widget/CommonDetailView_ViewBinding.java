/*
 * Wires CommonDetailView's list, bottom bar and divider to views found by id, throwing an
 * exception naming the field if a view is missing or, for the typed lookups, has the wrong class.
 * unbind nulls the target first, so a second call throws IllegalStateException, and then clears
 * the three fields.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CommonDetailView_ViewBinding implements Unbinder {
  private CommonDetailView target;

  @UiThread
  public CommonDetailView_ViewBinding(CommonDetailView target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomView'", TextView.class);
    target.mBottomLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'mBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBottomView = null;
    target.mBottomLine = null;
  }
}
