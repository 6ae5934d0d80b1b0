/*
 * Binds CopyProjectActivity's annotated view fields to views found by id in the given root, and
 * clears them again on unbind. Each lookup throws when its id is missing or the view has another
 * type, so the layout must contain all six views. unbind clears its target first, so a second call
 * throws IllegalStateException.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CopyProjectActivity_ViewBinding implements Unbinder {
  private CopyProjectActivity target;

  @UiThread
  public CopyProjectActivity_ViewBinding(CopyProjectActivity target, View source) {
    this.target = target;

    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.successPage = Utils.findRequiredViewAsType(source, R.id.successPage, "field 'successPage'", RelativeLayout.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", Button.class);
    target.copy_txt2 = Utils.findRequiredViewAsType(source, R.id.copy_txt2, "field 'copy_txt2'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.copyTxt1 = Utils.findRequiredViewAsType(source, R.id.copy_txt1, "field 'copyTxt1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CopyProjectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.successPage = null;
    target.btn = null;
    target.copy_txt2 = null;
    target.img = null;
    target.copyTxt1 = null;
  }
}
