/*
 * Connects an AgoraVideoChannelActivity to its video-call layout. The constructor resolves each
 * required view from source, casts it to the declared field type and assigns it to the activity,
 * and for ten controls also installs a debouncing click listener that forwards the tap to a
 * matching activity method such as hangup or muteAudio. Each of those ten views is also kept in a
 * private field so that unbind can detach its listener after nulling every activity field. The
 * constructor runs once before use, and unbind may be called only once.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.TimeView;

public class AgoraVideoChannelActivity_ViewBinding implements Unbinder {
  private AgoraVideoChannelActivity target;

  /**
   * The views below are held only so unbind can clear their click listeners; each pairs with the
   * activity method its listener calls.
   */
  private View minimizeView;

  private View closeVideoView;

  private View muteAudioView;

  private View switchCameraView;

  private View closeCameraView;

  private View managerView;

  private View hangupView;

  private View joinChannelView;

  private View handUpListView;

  private View logView;

  /**
   * Must run on the UI thread with source as the inflated root; a missing id aborts binding with
   * an exception whose message uses the quoted field description, so fields after that point stay
   * unset.
   */
  @UiThread
  public AgoraVideoChannelActivity_ViewBinding(final AgoraVideoChannelActivity target,
      View source) {
    this.target = target;

    View view;
    // Field names and resource ids need not match: layout_root comes from contentRoot,
    // layout_video from bigScreen and rv_users from users, so renaming a field means editing both
    // its assignment here and its null-out in unbind.
    target.layout_root = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'layout_root'", RelativeLayout.class);
    target.layout_status = Utils.findRequiredViewAsType(source, R.id.layout_user_status, "field 'layout_status'", LinearLayout.class);
    target.layout_options = Utils.findRequiredViewAsType(source, R.id.options, "field 'layout_options'", LinearLayout.class);
    // Assigned without a cast because the field is typed as a plain View; the same holds for
    // iv_net_status.
    target.view_status_bar = Utils.findRequiredView(source, R.id.statusbar_holder, "field 'view_status_bar'");
    // Clickable views use a two-step lookup: findRequiredView returns the untyped view used for
    // listener wiring, and castView narrows that same view for the field, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.iv_audio_minimize, "field 'iv_minimize' and method 'minimizeVideo'");
    target.iv_minimize = Utils.castView(view, R.id.iv_audio_minimize, "field 'iv_minimize'", ImageView.class);
    minimizeView = view;
    // The listener captures the final target parameter rather than this.target, so it would still
    // call the activity after unbind nulls this.target; detaching it in unbind is what stops those
    // calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.minimizeVideo(v);
      }
    });
    // tv_time uses the custom TimeView type; the cast fails with an exception if the layout
    // declares a different class for this id.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_video_time, "field 'tv_time'", TimeView.class);
    target.tv_localName = Utils.findRequiredViewAsType(source, R.id.tv_local_name, "field 'tv_localName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_video_close, "field 'tv_closeVideo' and method 'closeVideo'");
    target.tv_closeVideo = Utils.castView(view, R.id.tv_video_close, "field 'tv_closeVideo'", TextView.class);
    closeVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeVideo(v);
      }
    });
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.iv_remote_muteAudio = Utils.findRequiredViewAsType(source, R.id.agora_remote_mute_audio, "field 'iv_remote_muteAudio'", ImageView.class);
    target.ll_net_speed = Utils.findRequiredViewAsType(source, R.id.ll_net_speed, "field 'll_net_speed'", LinearLayout.class);
    target.iv_net_status = Utils.findRequiredView(source, R.id.iv_net_status, "field 'iv_net_status'");
    target.tv_net_speed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tv_net_speed'", TextView.class);
    target.layout_video = Utils.findRequiredViewAsType(source, R.id.bigScreen, "field 'layout_video'", FrameLayout.class);
    // muteAudio, switchCamera and closeCamera each get their own listener instance; all share
    // DebouncingOnClickListener behaviour, so a click arriving before an earlier one has been
    // handled is dropped.
    view = Utils.findRequiredView(source, R.id.layout_agora_mute, "field 'layout_muteAudio' and method 'muteAudio'");
    target.layout_muteAudio = Utils.castView(view, R.id.layout_agora_mute, "field 'layout_muteAudio'", LinearLayout.class);
    muteAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.muteAudio(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_agora_switch_camera, "field 'layout_switchCamera' and method 'switchCamera'");
    target.layout_switchCamera = Utils.castView(view, R.id.layout_agora_switch_camera, "field 'layout_switchCamera'", LinearLayout.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchCamera(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_agora_close_camera, "field 'layout_closeCamera' and method 'closeCamera'");
    target.layout_closeCamera = Utils.castView(view, R.id.layout_agora_close_camera, "field 'layout_closeCamera'", LinearLayout.class);
    closeCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCamera(v);
      }
    });
    target.tv_closeCamera = Utils.findRequiredViewAsType(source, R.id.tv_close_camera, "field 'tv_closeCamera'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_agora_manager, "field 'layout_manager' and method 'channelManager'");
    target.layout_manager = Utils.castView(view, R.id.layout_agora_manager, "field 'layout_manager'", LinearLayout.class);
    managerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.channelManager(v);
      }
    });
    // Despite the handup id and field name, taps here call hangup.
    view = Utils.findRequiredView(source, R.id.layout_agora_handup, "field 'layout_handup' and method 'hangup'");
    target.layout_handup = Utils.castView(view, R.id.layout_agora_handup, "field 'layout_handup'", LinearLayout.class);
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangup(v);
      }
    });
    // Taps on tv_join_channel open the apply list through showApplyList.
    view = Utils.findRequiredView(source, R.id.tv_join_channel, "field 'tv_join_channel' and method 'showApplyList'");
    target.tv_join_channel = Utils.castView(view, R.id.tv_join_channel, "field 'tv_join_channel'", TextView.class);
    joinChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showApplyList(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hand_up_list, "field 'tv_hand_up_list' and method 'showHandUpList'");
    target.tv_hand_up_list = Utils.castView(view, R.id.tv_hand_up_list, "field 'tv_hand_up_list'", TextView.class);
    handUpListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showHandUpList(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_log, "field 'tv_log' and method 'showLog'");
    target.tv_log = Utils.castView(view, R.id.tv_log, "field 'tv_log'", TextView.class);
    logView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLog(v);
      }
    });
    target.tv_userNumber = Utils.findRequiredViewAsType(source, R.id.tv_user_number, "field 'tv_userNumber'", TextView.class);
    // rv_users is only looked up and typed here; no adapter or listener is attached.
    target.rv_users = Utils.findRequiredViewAsType(source, R.id.users, "field 'rv_users'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing the field, so a second unbind finds null and
    // throws instead of touching the activity again.
    AgoraVideoChannelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled so the activity stops holding its views; this
    // list must stay in step with the constructor.
    target.layout_root = null;
    target.layout_status = null;
    target.layout_options = null;
    target.view_status_bar = null;
    target.iv_minimize = null;
    target.tv_time = null;
    target.tv_localName = null;
    target.tv_closeVideo = null;
    target.tv_status = null;
    target.iv_remote_muteAudio = null;
    target.ll_net_speed = null;
    target.iv_net_status = null;
    target.tv_net_speed = null;
    target.layout_video = null;
    target.layout_muteAudio = null;
    target.layout_switchCamera = null;
    target.layout_closeCamera = null;
    target.tv_closeCamera = null;
    target.layout_manager = null;
    target.layout_handup = null;
    target.tv_join_channel = null;
    target.tv_hand_up_list = null;
    target.tv_log = null;
    target.tv_userNumber = null;
    target.rv_users = null;

    // Listeners are detached through the stored views because the activity fields that also held
    // them are already null, and then each stored reference is dropped.
    minimizeView.setOnClickListener(null);
    minimizeView = null;
    closeVideoView.setOnClickListener(null);
    closeVideoView = null;
    muteAudioView.setOnClickListener(null);
    muteAudioView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    closeCameraView.setOnClickListener(null);
    closeCameraView = null;
    managerView.setOnClickListener(null);
    managerView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;
    joinChannelView.setOnClickListener(null);
    joinChannelView = null;
    handUpListView.setOnClickListener(null);
    handUpListView = null;
    logView.setOnClickListener(null);
    logView = null;
  }
}
