/*
 * Connects a ScheduleAlertDialog to its inflated layout. The constructor finds the three text
 * views and the right button, keeps both button views, and sends their clicks through debouncing
 * listeners to clickRight and clickLeft. unbind undoes all of this once: it clears the dialog's
 * fields, removes both listeners and drops the target. A second unbind throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleAlertActivity$ScheduleAlertDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled in; unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private ScheduleAlertActivity.ScheduleAlertDialog target;

  /**
   * Kept only so that unbind can remove the click listener this constructor installed.
   */
  private View rightButtonView;

  private View leftButtonView;

  @UiThread
  public ScheduleAlertActivity$ScheduleAlertDialog_ViewBinding(
      final ScheduleAlertActivity.ScheduleAlertDialog target, View source) {
    this.target = target;

    View view;
    target.schedule_content = Utils.findRequiredViewAsType(source, R.id.confirm_text, "field 'schedule_content'", TextView.class);
    target.schedule_time = Utils.findRequiredViewAsType(source, R.id.confirm_time, "field 'schedule_time'", TextView.class);
    target.schedule_num = Utils.findRequiredViewAsType(source, R.id.confirm_num, "field 'schedule_num'", TextView.class);
    // The right button is both a field and a click target, so it is looked up once and then cast.
    // A missing view fails here rather than at click time.
    view = Utils.findRequiredView(source, R.id.bt_right, "field 'rightButton' and method 'clickRight'");
    target.rightButton = Utils.castView(view, R.id.bt_right, "field 'rightButton'", TextView.class);
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight();
      }
    });
    // The left button is not stored on the dialog; only its click is routed, to clickLeft.
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'clickLeft'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeft();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAlertActivity.ScheduleAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.schedule_content = null;
    target.schedule_time = null;
    target.schedule_num = null;
    target.rightButton = null;

    // Removing the listeners stops later clicks from calling into a dialog whose fields are
    // already null.
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
  }
}
