package com.pelvara.app.oa.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.view.NotificationCenterView;

public class NotificationActivity_ViewBinding implements Unbinder {
  private NotificationActivity target;

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
    this.target = target;

    target.mNotificationCenterView = Utils.findRequiredViewAsType(source, R.id.layout_type_notification, "field 'mNotificationCenterView'", NotificationCenterView.class);
    target.mTipPopLayout = Utils.findRequiredView(source, R.id.tip_pop_layout, "field 'mTipPopLayout'");
    target.mTipPopCloseView = Utils.findRequiredView(source, R.id.tip_pop_close, "field 'mTipPopCloseView'");
    target.empty_view = Utils.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationCenterView = null;
    target.mTipPopLayout = null;
    target.mTipPopCloseView = null;
    target.empty_view = null;
  }
}
