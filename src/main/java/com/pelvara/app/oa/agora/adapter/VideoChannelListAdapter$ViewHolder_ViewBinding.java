/*
 * Binds the five view fields of a VideoChannelListAdapter row holder to their child views by
 * resource id, and nulls them again in unbind. The holder reference is cleared before the fields,
 * so a repeated unbind throws.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class VideoChannelListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings have already been cleared.
   */
  private VideoChannelListAdapter.ViewHolder target;

  @UiThread
  public VideoChannelListAdapter$ViewHolder_ViewBinding(VideoChannelListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The field names differ from the ids, for example tv_outcoming is bound to tv_calling_coming.
    // The quoted name in each error message is the field name, not the id.
    target.iv_callingType = Utils.findRequiredViewAsType(source, R.id.iv_calling_type, "field 'iv_callingType'", ImageView.class);
    target.tv_principals = Utils.findRequiredViewAsType(source, R.id.tv_calling_principals, "field 'tv_principals'", TextView.class);
    target.tv_outcoming = Utils.findRequiredViewAsType(source, R.id.tv_calling_coming, "field 'tv_outcoming'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_calling_time, "field 'tv_time'", TextView.class);
    target.tv_createTime = Utils.findRequiredViewAsType(source, R.id.tv_calling_create_time, "field 'tv_createTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChannelListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_callingType = null;
    target.tv_principals = null;
    target.tv_outcoming = null;
    target.tv_time = null;
    target.tv_createTime = null;
  }
}
