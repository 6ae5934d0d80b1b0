/*
 * Connects an AudioChannelUserAdapter.UserViewHolder to the avatar, mute icon, status text and
 * name views of its row, and detaches them later. Each lookup in the constructor fails if the id
 * is missing or the view is of another class, so the avatar must be a SimpleDraweeView.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class AudioChannelUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private AudioChannelUserAdapter.UserViewHolder target;

  @UiThread
  public AudioChannelUserAdapter$UserViewHolder_ViewBinding(
      AudioChannelUserAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_audio_user_avatar, "field 'iv_avatar'", SimpleDraweeView.class);
    target.iv_mute = Utils.findRequiredViewAsType(source, R.id.iv_audio_mute, "field 'iv_mute'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_audio_calling, "field 'tv_status'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_audio_user_name, "field 'tv_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is set to null before the fields are cleared, so a second call finds it null and
    // throws instead of clearing again.
    AudioChannelUserAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.iv_mute = null;
    target.tv_status = null;
    target.tv_name = null;
  }
}
