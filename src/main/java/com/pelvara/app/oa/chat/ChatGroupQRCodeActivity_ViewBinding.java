/*
 * Binds ChatGroupQRCodeActivity's four annotated view fields to views under a source view and
 * sends clicks on the save and recommend buttons to the activity's handlers. The constructor does
 * every lookup at once and keeps the two clickable views so unbind can detach their listeners.
 * unbind nulls the fields and listeners, and calling it a second time throws.
 */
package com.pelvara.app.oa.chat;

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

public class ChatGroupQRCodeActivity_ViewBinding implements Unbinder {
  private ChatGroupQRCodeActivity target;

  private View saveQrcodeView;

  private View recommendView;

  @UiThread
  public ChatGroupQRCodeActivity_ViewBinding(final ChatGroupQRCodeActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails when the id is absent or the view has another type; the quoted label names
    // the field in that error.
    target.iv_group_qrcode = Utils.findRequiredViewAsType(source, R.id.iv_group_qrcode, "field 'iv_group_qrcode'", ImageView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.tv_qrcode_msg = Utils.findRequiredViewAsType(source, R.id.tv_qrcode_msg, "field 'tv_qrcode_msg'", TextView.class);
    target.iv_group_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'iv_group_icon'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.save_qrcode, "method 'saveQRCode'");
    saveQrcodeView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a burst of clicks reaches saveQRCode
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveQRCode(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.recommend, "method 'recommend'");
    recommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.recommend(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupQRCodeActivity target = this.target;
    // Clearing target right after this check is what makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_group_qrcode = null;
    target.tv_group_name = null;
    target.tv_qrcode_msg = null;
    target.iv_group_icon = null;

    // Removing the listeners drops the anonymous classes' hold on the activity.
    saveQrcodeView.setOnClickListener(null);
    saveQrcodeView = null;
    recommendView.setOnClickListener(null);
    recommendView = null;
  }
}
