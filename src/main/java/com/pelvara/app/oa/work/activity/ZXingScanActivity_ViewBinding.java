/*
 * Connects a ZXingScanActivity to its views. The constructor stores the scanner view and the title
 * bar in the activity's fields, makes the gallery button call openGalley() and makes the back
 * button call back(). unbind() clears those fields and removes both listeners. A second call
 * throws, because the target reference has already been cleared.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.qrcode.zxing.ZXingView;

public class ZXingScanActivity_ViewBinding implements Unbinder {
  private ZXingScanActivity target;

  private View openGalleyView;

  private View backView;

  @UiThread
  public ZXingScanActivity_ViewBinding(final ZXingScanActivity target, View source) {
    this.target = target;

    View view;
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", ZXingView.class);
    target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.openGalley, "method 'openGalley'");
    openGalleyView = view;
    // The debouncing listener ignores a click that arrives too soon after one it has just handled,
    // so a fast double tap opens the gallery only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openGalley();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ZXingScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRCodeView = null;
    target.title_bar = null;

    openGalleyView.setOnClickListener(null);
    openGalleyView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
