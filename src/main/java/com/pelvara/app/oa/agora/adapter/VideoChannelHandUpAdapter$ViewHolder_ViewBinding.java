/*
 * Binds the five view fields of a VideoChannelHandUpAdapter row holder to their child views by
 * resource id, and nulls them again in unbind. The holder reference is cleared before the fields,
 * so calling unbind a second time throws instead of running twice.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class VideoChannelHandUpAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; this field alone tells whether the bindings are still live.
   */
  private VideoChannelHandUpAdapter.ViewHolder target;

  @UiThread
  public VideoChannelHandUpAdapter$ViewHolder_ViewBinding(VideoChannelHandUpAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a wrong view type makes the helper throw, naming the field in the message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.refuse = Utils.findRequiredViewAsType(source, R.id.refuse, "field 'refuse'", TextView.class);
    target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChannelHandUpAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.department = null;
    target.refuse = null;
    target.accept = null;
  }
}
