/*
 * Shows a full-screen incoming call screen for voice or video sessions: it wakes the screen over
 * the lock screen, rings and vibrates, and shows the inviter's name and blurred avatar. Its agree
 * and refuse buttons hand the session to AgoraCallManager. runActivity stores either an
 * AudioDataInfo or a VideoDataInfo, and handleIntent turns whichever is present into sessionId,
 * callType and inviterId, both at creation and in onNewIntent. For video invites, a one-minute
 * timer asks the server whether this user has already joined and closes the screen if so. Ringing
 * stops in onDestroy, and EventBus events drive the other exits and refreshes.
 */
package com.pelvara.app.oa.agora.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.view.LoadingView;
import com.pelvara.design.DesignHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ActionThrottle;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactChangedEvent;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 来电提醒
 */
public class AgoraInviteActivity extends BaseActivity {

    @BindView(R.id.iv_agora_alert_avatar)
    SimpleDraweeView iv_avatar;
    @BindView(R.id.tv_agora_alert_name)
    TextView tv_name;
    @BindView(R.id.blur_bg)
    ImageView iv_blur;
    @BindView(R.id.tv_agora_alert_calling)
    LoadingView loadingView;

    /**
     * Created lazily in startRinging and reused if already present; stopped and released in
     * stopRingAndVibrate.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private String sessionId;
    /**
     * Set to 0 for audio invites and 2 for video invites in handleIntent, and passed unchanged to
     * showIncomingCall and refuseCall.
     */
    private int callType;
    /**
     * User whose contact entry supplies the name and avatar; it is reloaded on every
     * ContactChangedEvent.
     */
    private long inviterId;
    private long currentUserId;
    private AgoraCallManager callManager;
    private ActionThrottle clickThrottle;
    /**
     * Runs the delayed membership check; it is created in onCreate on the main thread, so the
     * delayed Runnable runs there.
     */
    private Handler handler;
    private KeyguardManager.KeyguardLock keyguardLock;

    public static void runActivity(Context context, AudioDataInfo audioDataInfo) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AudioDataInfo", audioDataInfo);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, VideoDataInfo videoDataInfo) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VideoDataInfo", videoDataInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agora_alert_video);
        DesignHelper.applyStyle(this);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // agree and refuse both consult this one throttle, so they are limited together rather
        // than per button.
        clickThrottle = new ActionThrottle(500L);
        handler = new Handler();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // disableKeyguard lifts the non-secure lock screen while this screen shows; onDestroy
        // calls reenableKeyguard.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        // Starts the looping ringtone and vibration as soon as the window is set up, before the
        // intent is read.
        startRinging();

        callManager = AgoraCallManager.getInstance();
        // callManager is assigned before handleIntent, so everything reached afterwards, including
        // the click and event handlers, finds it set.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // Read again on every intent, and later compared with server principal ids in the
        // membership check.
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        // Audio extras are checked first, so an intent carrying both is handled as audio; an
        // intent with neither leaves the previous session fields as they were.
        if (intent.hasExtra("AudioDataInfo")) {
            AudioDataInfo audioDataInfo = (AudioDataInfo) intent.getSerializableExtra("AudioDataInfo");
            sessionId = audioDataInfo.sessionId;
            callType = 0;
            inviterId = audioDataInfo.invitedById;
            // The loading view is stopped before it is restarted, so a second intent replaces the
            // text instead of starting over a running one.
            loadingView.stop();
            loadingView.start(getString(R.string.agora_voice_call_in));
            loadInviterInfo(inviterId);
        } else if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo videoDataInfo = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            sessionId = videoDataInfo.channelId;
            callType = 2;
            inviterId = videoDataInfo.channelCreator;
            loadingView.stop();
            loadingView.start(getString(R.string.agora_video_call_in));
            loadInviterInfo(inviterId);
            //一分钟后检查自己是否已加入频道
            handler.removeCallbacksAndMessages(null);
            // Because pending callbacks were removed just above, a repeated video invite restarts
            // this 60,000 ms wait instead of queuing a second check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAlreadyJoined();
                }
            }, 60 * 1000);
        }
    }

    private void checkAlreadyJoined() {
        // Fetches the channel from agora/broadcast/<sessionId>, tagged with this activity. A guest
        // match only finishes the screen, while an audience match goes through
        // finishCurrentActivity, which also hangs up and dismisses any dialog.
        PelvaraRestClient.get("agora/broadcast/" + sessionId)
                .tag(this).execute(new ResponseCallback<WbgResponse<VideoChannelInfo>>() {
            @Override
            public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                VideoChannelInfo info = response.data;
                //如果自己已接听，隐藏起拒接或者应答的来电界面
                List<Principal> guestList = info.guest;
                // Example: if currentUserId is 42 and a guest entry has principalId 42, the screen
                // closes without hanging up; the audience list is checked only when no guest
                // matches.
                for (Principal guest : guestList) {
                    if (guest.principalId == currentUserId) {
                        finish();
                        return;
                    }
                }

                List<Principal> audienceList = info.audience;
                for (Principal audience : audienceList) {
                    if (audience.principalId == currentUserId) {
                        finishCurrentActivity();
                        return;
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error the server message is shown, the screen stays open and the check is not
                // scheduled again.
                showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent is delivered, the session fields are replaced by the new invite's
        // while the ringtone keeps playing.
        handleIntent(intent);
    }

    @OnClick(R.id.iv_agora_alert_agree)
    public void agree(View view) {
        if (clickThrottle.isThrottled()) {
            return;
        }
        // Hands the activity, session id and call type to showIncomingCall; this method itself
        // does not finish the screen.
        callManager.showIncomingCall(this, sessionId, callType);
    }

    @OnClick(R.id.iv_agora_alert_refuse)
    public void refuse() {
        if (clickThrottle.isThrottled()) {
            return;
        }
        // Reached from the refuse button, the back dialog and ChannelEndEvent, and all three pass
        // through the same throttle check.
        callManager.refuseCall(this, sessionId, callType);
    }

    @Override
    protected void onDestroy() {
        // Every exit path ends in onDestroy, so stopping ring and vibration here covers them all.
        stopRingAndVibrate();
        handler.removeCallbacksAndMessages(null);
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens a dialog instead of leaving. Of its two callbacks, one refuses the call and
        // then runs the normal back action; the other only dismisses the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.agora_confirm_refuse_conference);
        builder.positiveText(R.string.agora_refuse);
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                refuse();
                AgoraInviteActivity.super.onBackPressed();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        // The kick-out report is sent with an empty JSON body before the decision below, using a
        // plain ResponseCallback that adds no handling here.
        PelvaraRestClient.post("agora/onCallingKickOut").tag(this).body("{}").execute(new ResponseCallback());
        // Example: if the event does not end the channel but the manager's guest list is now
        // empty, size 0 is <= 0 and the screen still closes.
        if (event.endChannel || callManager.getGuestList().size() <= 0) {
            finishCurrentActivity();
        }
    }

    public void finishCurrentActivity() {
        dismissDialog();
        // With a null callback nothing here waits for hangUp's result; dismissal and finish
        // proceed straight away.
        callManager.hangUp((AgoraCallManager.CallCallback) null);
        EventBus.getDefault().post(new LeaveChannelEvent());
        finish();
    }

    /**
     * 频道生命结束事件
     */
    public void onEventMainThread(ChannelEndEvent event) {
        // Only code 1 ends the invite here: PhoneStatusService is stopped when an instance exists,
        // and then the invite is refused.
        if (event.code == 1) {
            if (PhoneStatusService.getInstance() != null) {
                PhoneStatusService.getInstance().stop();
            }
            refuse();
        }
    }

    /**
     * 联系人信息变化时更新
     */
    public void onEventMainThread(ContactChangedEvent event) {
        loadInviterInfo(inviterId);
    }

    private void loadInviterInfo(long userId) {
        Contact contact = ContactManager.getInstance().getContact(userId);
        // When the contact is not known locally, the name and avatar stay unchanged; a later
        // ContactChangedEvent tries again.
        if (contact != null) {
            tv_name.setText(contact.getFullName());
            // The avatar URL gets a "-small" suffix. The postprocessor receives the decoded bitmap
            // and hands it to AgoraUtils.displayImage to fill the background image, while the same request
            // feeds the avatar view.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(contact.getAvatar() + "-small")).setProgressiveRenderingEnabled(true).setPostprocessor(new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    AgoraUtils.displayImage(AgoraInviteActivity.this, bitmap, iv_blur);
                }
            }).build();
            // setOldController lets Fresco reuse the previous controller when the avatar is
            // reloaded after a contact change.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(iv_avatar.getController()).setAutoPlayAnimations(true).setImageRequest(request).build();
            iv_avatar.setController(controller);
        }
    }

    private void startRinging() {
        // Any failure while preparing the ringtone is printed and skipped, so vibration below
        // still starts.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state so that setDataSource is allowed
            // again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Under Vibrator.vibrate, entries alternate off and on in milliseconds: wait 700, vibrate
        // 1300, wait 700, vibrate 1300. Repeat index 2 loops from the third entry until cancel.
        long[] pat = {700, 1300, 700, 1300};
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(pat, 2);
    }

    private void stopRingAndVibrate() {
        // isPlaying guards stop, and the vibrator is cancelled separately, so vibration stops even
        // when the ringtone never started.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
