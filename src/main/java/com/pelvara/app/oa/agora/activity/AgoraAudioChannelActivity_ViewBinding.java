/*
 * Binds the views of AgoraAudioChannelActivity's layout into its fields and wires three click
 * areas to its mute, hangUp and speaker methods, then undoes all of it in unbind. The constructor
 * must run on the UI thread against the inflated root view. In ButterKnife each lookup throws if
 * the id is missing or the view has the wrong type, and the quoted text names the field or method
 * in that message. The three clickable views are also kept in this object's own fields, so unbind
 * can still detach their listeners after the target's fields are cleared.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.TimeView;

public class AgoraAudioChannelActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private AgoraAudioChannelActivity target;

  /**
   * The mute layout is kept here as well as in the target, so its listener can still be removed in
   * unbind.
   */
  private View muteView;

  private View hangUpView;

  private View speakerView;

  @UiThread
  public AgoraAudioChannelActivity_ViewBinding(AgoraAudioChannelActivity target, View source) {
    this.target = target;

    View view;
    target.statusbar_holder = Utils.findRequiredView(source, R.id.statusbar_holder, "field 'statusbar_holder'");
    target.tv_mode = Utils.findRequiredViewAsType(source, R.id.tv_audio_mode, "field 'tv_mode'", TextView.class);
    target.iv_ownerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_audio_owner_avatar, "field 'iv_ownerAvatar'", SimpleDraweeView.class);
    target.iv_ownerMute = Utils.findRequiredViewAsType(source, R.id.iv_audio_mute, "field 'iv_ownerMute'", ImageView.class);
    target.tv_ownerName = Utils.findRequiredViewAsType(source, R.id.tv_audio_owner_name, "field 'tv_ownerName'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_audio_conference_time, "field 'tv_time'", TimeView.class);
    target.rv_user = Utils.findRequiredViewAsType(source, R.id.rv_audio_remote_users, "field 'rv_user'", RecyclerView.class);
    target.rv_log = Utils.findRequiredViewAsType(source, R.id.logList, "field 'rv_log'", RecyclerView.class);
    // One view serves both as the layout_mute field and as the click source for mute, so it is
    // found once and then cast.
    view = Utils.findRequiredView(source, R.id.layout_audio_mute, "field 'layout_mute' and method 'mute'");
    target.layout_mute = Utils.castView(view, R.id.layout_audio_mute, "field 'layout_mute'", LinearLayout.class);
    muteView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been handled, so a quick double tap reaches mute only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mute(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_hang_up, "field 'layout_hangUp' and method 'hangUp'");
    target.layout_hangUp = Utils.castView(view, R.id.layout_hang_up, "field 'layout_hangUp'", LinearLayout.class);
    hangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangUp(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_audio_speaker, "field 'layout_speaker' and method 'speaker'");
    target.layout_speaker = Utils.castView(view, R.id.layout_audio_speaker, "field 'layout_speaker'", LinearLayout.class);
    speakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.speaker(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the clears below still reach
    // the activity.
    AgoraAudioChannelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusbar_holder = null;
    target.tv_mode = null;
    target.iv_ownerAvatar = null;
    target.iv_ownerMute = null;
    target.tv_ownerName = null;
    target.tv_time = null;
    target.rv_user = null;
    target.rv_log = null;
    target.layout_mute = null;
    target.layout_hangUp = null;
    target.layout_speaker = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    muteView.setOnClickListener(null);
    muteView = null;
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    speakerView.setOnClickListener(null);
    speakerView = null;
  }
}
