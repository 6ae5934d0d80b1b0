/*
 * Fills a board row holder's fields from its row view, and clears them again. The constructor
 * finds the check image, the title text and the divider by id and stores them on the holder.
 * ButterKnife.bind(this, view) in BoardItemViewHolder leads here.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskSelectProjectActivity$BoardItemViewHolder_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity.BoardItemViewHolder target;

  @UiThread
  public TaskSelectProjectActivity$BoardItemViewHolder_ViewBinding(TaskSelectProjectActivity.BoardItemViewHolder target,
      View source) {
    this.target = target;

    target.img_select = Utils.findRequiredViewAsType(source, R.id.img_select, "field 'img_select'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The divider is looked up as a plain View with no class check, and getBoardView only changes
    // its visibility.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity.BoardItemViewHolder target = this.target;
    // A second unbind fails here, because the first one set target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_select = null;
    target.tv_title = null;
    target.divider = null;
  }
}
