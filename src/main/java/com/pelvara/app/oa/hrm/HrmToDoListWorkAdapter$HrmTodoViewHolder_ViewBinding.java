/*
 * Connects the name, avatar, content and time fields of HrmTodoViewHolder to the views with the
 * matching ids in a row view. The constructor throws if any of the four views is missing or has
 * the wrong type. unbind sets all four fields back to null and can run only once.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class HrmToDoListWorkAdapter$HrmTodoViewHolder_ViewBinding implements Unbinder {
  private HrmToDoListWorkAdapter.HrmTodoViewHolder target;

  @UiThread
  public HrmToDoListWorkAdapter$HrmTodoViewHolder_ViewBinding(
      HrmToDoListWorkAdapter.HrmTodoViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmToDoListWorkAdapter.HrmTodoViewHolder target = this.target;
    // The first call nulls target, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.avatar = null;
    target.content = null;
    target.time = null;
  }
}
