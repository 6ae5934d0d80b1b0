/*
 * Fills a project row holder's fields from the row view and clears them on unbind. The constructor
 * finds six views: the project image, the name, the board label, the check and arrow icons, and
 * the divider line. It assigns them straight onto the holder, so those fields must stay
 * non-private.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class TaskSelectProjectActivity$ItemViewHolder_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity.ItemViewHolder target;

  @UiThread
  public TaskSelectProjectActivity$ItemViewHolder_ViewBinding(TaskSelectProjectActivity.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or if the view has another
    // class. The quoted field name appears in the error message.
    target.project_image = Utils.findRequiredViewAsType(source, R.id.project_image, "field 'project_image'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.taskBoard = Utils.findRequiredViewAsType(source, R.id.task_board, "field 'taskBoard'", TextView.class);
    target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", ImageView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes any later unbind hit the check above.
    this.target = null;

    target.project_image = null;
    target.tvName = null;
    target.taskBoard = null;
    target.right = null;
    target.arrow = null;
    target.line = null;
  }
}
