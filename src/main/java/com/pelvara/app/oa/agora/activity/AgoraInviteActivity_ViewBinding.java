/*
 * Binds AgoraInviteActivity's loading view, avatar, name text and blur background from the
 * inflated layout, and routes taps on the agree and refuse images to the activity's agree and
 * refuse methods. Each lookup throws if the id is missing or the view is of another type. unbind
 * clears the four fields, removes both listeners and nulls target, so a second unbind throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.LoadingView;

public class AgoraInviteActivity_ViewBinding implements Unbinder {
  private AgoraInviteActivity target;

  private View agreeView;

  private View refuseView;

  @UiThread
  public AgoraInviteActivity_ViewBinding(final AgoraInviteActivity target, View source) {
    this.target = target;

    View view;
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.tv_agora_alert_calling, "field 'loadingView'", LoadingView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_agora_alert_avatar, "field 'iv_avatar'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_agora_alert_name, "field 'tv_name'", TextView.class);
    target.iv_blur = Utils.findRequiredViewAsType(source, R.id.blur_bg, "field 'iv_blur'", ImageView.class);
    // The agree and refuse images are not stored in the activity; this binding keeps them only to
    // detach their listeners in unbind.
    view = Utils.findRequiredView(source, R.id.iv_agora_alert_agree, "method 'agree'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.agree(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_agora_alert_refuse, "method 'refuse'");
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // refuse takes no parameter, so the clicked view is dropped here, unlike agree, which
        // receives it.
        target.refuse();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraInviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.iv_avatar = null;
    target.tv_name = null;
    target.iv_blur = null;

    // Listener removal comes after the fields are cleared and relies on agreeView and refuseView
    // still holding the views set in the constructor.
    agreeView.setOnClickListener(null);
    agreeView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;
  }
}
