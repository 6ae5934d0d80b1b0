/*
 * Binds HrmRegularizationActivity's views by id. Ten views go straight into the activity's fields.
 * The three action views are stored in fields too and get debouncing click listeners that call
 * onClickAlert, onClickChangeTime and onClickAutoChange. Those three views are also kept here so
 * unbind can remove their listeners. unbind nulls all thirteen view fields on the activity, drops
 * the listeners and marks itself cleared, so a second call throws.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class HrmRegularizationActivity_ViewBinding implements Unbinder {
  private HrmRegularizationActivity target;

  /**
   * Kept apart from the activity's field so unbind can still reach the view and detach its
   * listener after that field is nulled; the same holds for the two views below.
   */
  private View alertBtnView;

  private View changeTimeView;

  private View autoChangeView;

  @UiThread
  public HrmRegularizationActivity_ViewBinding(final HrmRegularizationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mainView = Utils.findRequiredViewAsType(source, R.id.regularization_main, "field 'mainView'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", TextView.class);
    target.regularizationDate = Utils.findRequiredViewAsType(source, R.id.regularization_date, "field 'regularizationDate'", TextView.class);
    target.regularizationLayout = Utils.findRequiredViewAsType(source, R.id.regularization_alert_layout, "field 'regularizationLayout'", LinearLayout.class);
    target.regularizationAlertTv = Utils.findRequiredViewAsType(source, R.id.regularization_alert_tv, "field 'regularizationAlertTv'", TextView.class);
    target.regularizationProcessLayout = Utils.findRequiredViewAsType(source, R.id.regularization_process_layout, "field 'regularizationProcessLayout'", LinearLayout.class);
    // The view is found once and then cast, so one lookup serves both the field and the click
    // handler; the message names both for the missing-view error.
    view = Utils.findRequiredView(source, R.id.regularization_alert_btn, "field 'regularizationAlertBtn' and method 'onClickAlert'");
    target.regularizationAlertBtn = Utils.castView(view, R.id.regularization_alert_btn, "field 'regularizationAlertBtn'", Button.class);
    alertBtnView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAlert();
      }
    });
    view = Utils.findRequiredView(source, R.id.regularization_change_time, "field 'regularizationChangeTimeBtn' and method 'onClickChangeTime'");
    target.regularizationChangeTimeBtn = Utils.castView(view, R.id.regularization_change_time, "field 'regularizationChangeTimeBtn'", TextView.class);
    changeTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChangeTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.regularization_auto_change, "field 'regularizationAutoChangeBtn' and method 'onClickAutoChange'");
    target.regularizationAutoChangeBtn = Utils.castView(view, R.id.regularization_auto_change, "field 'regularizationAutoChangeBtn'", TextView.class);
    autoChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAutoChange();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be cleared before the activity's fields are reset; any later
    // call then sees null and throws.
    HrmRegularizationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainView = null;
    target.avatar = null;
    target.name = null;
    target.department = null;
    target.title = null;
    target.entryDate = null;
    target.regularizationDate = null;
    target.regularizationLayout = null;
    target.regularizationAlertTv = null;
    target.regularizationProcessLayout = null;
    target.regularizationAlertBtn = null;
    target.regularizationChangeTimeBtn = null;
    target.regularizationAutoChangeBtn = null;

    // Each listener captures the activity to call its handler, so removing it through the views
    // kept here stops the views from holding the activity.
    alertBtnView.setOnClickListener(null);
    alertBtnView = null;
    changeTimeView.setOnClickListener(null);
    changeTimeView = null;
    autoChangeView.setOnClickListener(null);
    autoChangeView = null;
  }
}
