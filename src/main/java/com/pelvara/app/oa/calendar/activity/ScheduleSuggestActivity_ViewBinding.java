/*
 * Binds ScheduleSuggestActivity's five view fields by id from the given source view and connects
 * the left and right arrows to clickLeft and clickRight. The arrow views are kept in fields so
 * unbind can remove their listeners after clearing the activity's fields. The target reference is
 * nulled first, so a repeated unbind throws IllegalStateException.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleSuggestActivity_ViewBinding implements Unbinder {
  private ScheduleSuggestActivity target;

  private View leftArrowView;

  private View rightArrowView;

  @UiThread
  public ScheduleSuggestActivity_ViewBinding(ScheduleSuggestActivity target, View source) {
    this.target = target;

    target.emptyView = Utils.findRequiredViewAsType(source, R.id.nodata_layout, "field 'emptyView'", LinearLayout.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'tv_empty'", TextView.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", LinearLayout.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.time_content, "field 'tv_time'", TextView.class);
    target.tableContainer = Utils.findRequiredViewAsType(source, R.id.tableContainer, "field 'tableContainer'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.left_arrow, "method 'clickLeft'");
    leftArrowView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first is
    // handled, so a quick double tap moves the date once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeft(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_arrow, "method 'clickRight'");
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRight(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleSuggestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.tv_empty = null;
    target.topbar = null;
    target.tv_time = null;
    target.tableContainer = null;

    // The anonymous listeners hold the activity, so removing them stops the arrow views from
    // keeping it reachable.
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
  }
}
