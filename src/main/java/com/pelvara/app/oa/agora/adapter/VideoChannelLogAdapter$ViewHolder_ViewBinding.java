/*
 * Wires the three views of a log row's holder to the views with matching ids inside the row, and
 * later detaches them. The constructor stores the holder and assigns each field from the source
 * view, failing if an id is missing; unbind clears the same fields and may run only once.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class VideoChannelLogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoChannelLogAdapter.ViewHolder target;

  @UiThread
  public VideoChannelLogAdapter$ViewHolder_ViewBinding(VideoChannelLogAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.isRead = Utils.findRequiredView(source, R.id.isRead, "field 'isRead'");
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_log = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tv_log'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChannelLogAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.isRead = null;
    target.tv_time = null;
    target.tv_log = null;
  }
}
