/*
 * Runs the in-call screen for a multi-party video channel whose state lives in the
 * AgoraCallManager singleton. onCreate checks the manager's phone state, then asks for microphone
 * and then camera permission, and initAfterLayout joins the RTC channel and starts the heartbeat,
 * log and call timer. After that, EventBus events handled on the main thread (joins, removals,
 * mute and video changes, hand-up and join requests, stats, network quality, channel end) call
 * refresh methods that re-read the manager and redraw the focused video, the user strip, the
 * counters and the controls for each role. Button taps change the self user's flags and then call
 * the same handlers. Apart from the early finish in onCreate and onNewIntent, leaving goes through
 * leaveChannel.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.ChannelTimeEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.NetworkQualityEvent;
import com.pelvara.app.oa.agora.event.RtcStatsEvent;
import com.pelvara.app.oa.agora.event.UserChannelInfo;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserLeftEvent;
import com.pelvara.app.oa.agora.event.UserMuteStateEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.event.UserStatusEvent;
import com.pelvara.app.oa.agora.event.UserTimeEvent;
import com.pelvara.app.oa.agora.event.AudioVolumeEvent;
import com.pelvara.app.oa.agora.adapter.VideoChannelUserAdapter;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.util.AgoraPermissionManager;
import com.pelvara.app.oa.agora.util.OverlayPermission;
import com.pelvara.app.oa.agora.view.ApplyListDialog;
import com.pelvara.app.oa.agora.view.HandUpListDialog;
import com.pelvara.app.oa.agora.view.LogDialog;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.StatusBarUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ActionThrottle;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

public class AgoraVideoChannelActivity extends BaseActivity {

    /**
     * Copied from getCallState in onCreate. confirmLeave treats 1 as the inviter wording, and the
     * value is passed on to ChannelFinishActivity.
     */
    private int inviteRole;
    private String channelId;
    private long currentUserId;
    /**
     * Shared singleton that holds every user's flags, the focus id and the role maps. The activity
     * keeps no user list of its own, so each refresh method reads the current state from here.
     */
    private AgoraCallManager agoraManager;
    private VideoChannelUserAdapter userAdapter;
    /**
     * clickThrottle guards the button handlers, which do nothing while it reports throttled, so
     * rapid repeat taps act once. eventThrottle is queried with keys of the form user id plus
     * event name, so duplicate events for the same user and type are dropped.
     */
    private ActionThrottle clickThrottle;
    private ActionThrottle eventThrottle;

    /**
     * Created once in initViews and reused after rotation. Only applyLayout changes between
     * orientations, so their hand-up and applicant lists survive a layout rebuild.
     */
    private LogDialog logDialog;
    private HandUpListDialog handUpDialog;
    private ApplyListDialog applyDialog;

    /**
     * animating is true while a panel animation is between its first and last frame, and taps on
     * the video are ignored in that time. panelHidden is set when showPanels finishes and cleared
     * when hidePanels starts.
     */
    private boolean animating;
    private boolean panelHidden;
    private boolean landscape = false;
    /**
     * Stays -1 unless a UserRemoveEvent that ends the channel stores its reason here before
     * leaveChannel. The value is forwarded to ChannelFinishActivity.
     */
    private int finishCode = -1;


    public static void runActivity(Context context) {
        context.startActivity(getIntent(context));
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AgoraVideoChannelActivity.class);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during the call and lets the screen turn on and show above the lock
        // screen when the call UI opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Orientation picks the portrait or landscape layout. ButterKnife.bind must follow
        // setContentView in both branches because the bound fields point into whichever layout was
        // inflated last.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            landscape = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            landscape = true;
        }
        StatusBarUtil.resetStatusBar(AgoraVideoChannelActivity.this);

        // Registered before the phone-state check, so the early-exit path below has to unregister
        // again.
        EventBus.getDefault().register(this);
        clickThrottle = new ActionThrottle(500L);
        eventThrottle = new ActionThrottle(3000L);

        agoraManager = AgoraCallManager.getInstance();
        // finish() does not stop onCreate, so it returns right after it and skips the layout and
        // permission setup below.
        if (agoraManager.getPhoneState() != 2) {
            finish();
            // Undoes the registration above, so the finishing instance receives no bus events.
            EventBus.getDefault().unregister(this);
            return;
        }
        // Role, channel id and self id are read once here. initViews, the handlers and
        // leaveChannel use these copies.
        inviteRole = agoraManager.getCallState();
        channelId = agoraManager.getSessionId();
        currentUserId = agoraManager.getSelfId();
        // initViews needs the bound views and currentUserId. The permission chain that follows
        // ends in initAfterLayout, which is where the channel is joined.
        initViews();
        requestAudioPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is started again while it already exists, the phone state is checked
        // again, and the screen closes if the call is no longer in state 2.
        if (agoraManager.getPhoneState() != 2) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The elapsed time is read before the layout is replaced, because after rebinding tv_time
        // refers to a fresh TimeView. Restarting that view with the saved value keeps the counter
        // running.
        long startTime = tv_time.getTime();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            landscape = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            landscape = true;
        }
        tv_time.start(startTime, "通话中");
        // initViews builds a new adapter for the new orientation and keeps the existing dialogs.
        // The refresh calls that follow repaint the new, empty views from the manager's state
        // without rejoining the channel.
        initViews();
        refreshUserCount();
        refreshControls();
        refreshLocalUser();
        refreshUserList();
        // Passes the dialogs' current lists so that an owner's hand-up and applicant banners
        // reappear in the new layout.
        updateHandUp(handUpDialog.getHandUpList());
        updateApply(applyDialog.getPrincipalIds());
    }

    /**
     * Bound again on every setContentView, so after a rotation these fields refer to the views of
     * the new layout.
     */
    @BindView(R.id.bigScreen) FrameLayout layout_video;
    @BindView(R.id.iv_audio_minimize) ImageView iv_minimize;
    @BindView(R.id.iv_net_status) View iv_net_status;
    @BindView(R.id.tv_video_time) TimeView tv_time;
    @BindView(R.id.tv_local_name) TextView tv_localName;
    @BindView(R.id.tv_status) TextView tv_status;
    @BindView(R.id.agora_remote_mute_audio) ImageView iv_remote_muteAudio;
    @BindView(R.id.tv_user_number) TextView tv_userNumber;
    @BindView(R.id.tv_net_speed) TextView tv_net_speed;
    @BindView(R.id.tv_log) TextView tv_log;
    @BindView(R.id.tv_video_close) TextView tv_closeVideo;
    @BindView(R.id.tv_close_camera) TextView tv_closeCamera;
    @BindView(R.id.tv_join_channel) TextView tv_join_channel;
    @BindView(R.id.tv_hand_up_list) TextView tv_hand_up_list;
    @BindView(R.id.users) RecyclerView rv_users;
    @BindView(R.id.ll_net_speed) LinearLayout ll_net_speed;
    @BindView(R.id.statusbar_holder) View view_status_bar;
    @BindView(R.id.options) LinearLayout layout_options;
    @BindView(R.id.layout_agora_mute) LinearLayout layout_muteAudio;
    @BindView(R.id.layout_agora_switch_camera) LinearLayout layout_switchCamera;
    @BindView(R.id.layout_agora_close_camera) LinearLayout layout_closeCamera;
    @BindView(R.id.layout_agora_manager) LinearLayout layout_manager;
    @BindView(R.id.layout_agora_handup) LinearLayout layout_handup;
    @BindView(R.id.layout_user_status) LinearLayout layout_status;
    @BindView(R.id.contentRoot) RelativeLayout layout_root;

    @OnClick(R.id.tv_video_close)
    public void closeVideo(View view) {
        if (!clickThrottle.isThrottled()) {
            // Leaving always asks for confirmation first; confirmLeave calls leaveChannel only
            // when the positive button is tapped.
            confirmLeave();
        }
    }

    @OnClick(R.id.iv_audio_minimize)
    public void minimizeVideo(View view) {
        if (!clickThrottle.isThrottled()) {
            // Minimizing needs both the app permissions and overlay permission. It starts the
            // manager's service and then runs the normal leaveChannel path, which also opens the
            // finish screen.
            if (AgoraPermissionManager.isGranted(this)
                    && OverlayPermission.canDrawOverlays(this)) {
                agoraManager.startService();
                leaveChannel();
            } else {
                showToast(R.string.agora_permissions_un_granted);
            }
        }
    }

    @OnClick(R.id.layout_agora_mute)
    public void muteAudio(View view) {
        if (!clickThrottle.isThrottled()) {
            AgoraUser user = agoraManager.getSelfUser();
            if (user != null) {
                // Flips the flag on the manager's user object and then calls the mute-state
                // handler directly, not through EventBus, so the engine mute and the button state
                // update in the same tap.
                user.setMuteAudio(!user.isMuteAudio());
                onEventMainThread(new UserMuteStateEvent(user.getUserId()));
            }
        }
    }

    @OnClick(R.id.layout_agora_switch_camera)
    public void switchCamera(View view) {
        if (!clickThrottle.isThrottled()) {
            agoraManager.switchCamera();
        }
    }

    @OnClick(R.id.layout_agora_close_camera)
    public void closeCamera(View view) {
        if (!clickThrottle.isThrottled()) {
            AgoraUser user = agoraManager.getSelfUser();
            if (user != null) {
                // Flips the video flag and calls the UserLeftEvent handler directly. For a guest
                // who is the current user, that handler applies muteLocalVideo and updates the
                // button text and selection.
                user.setMuteVideo(!user.isMuteVideo());
                onEventMainThread(new UserLeftEvent(user.getUserId()));
            }
        }
    }

    @OnClick(R.id.layout_agora_manager)
    public void channelManager(View view) {
        if (!clickThrottle.isThrottled()) {
            AgoraManagerActivity.runActivity(this);
        }
    }

    @OnClick(R.id.layout_agora_handup)
    public void hangup(View view) {
        if (!clickThrottle.isThrottled()) {
            final AgoraUser user = agoraManager.getSelfUser();
            if (user != null) {
                // The local flag is flipped before the request, and the request sends the new
                // value. Only failures are handled, by showing the server message; the flag is not
                // set back on error.
                user.setHandUp(!user.isHandUp());
                PelvaraRestClient.getBuilder("agora/broadcast/hand_up")
                        .tag(AgoraVideoChannelActivity.this)
                        .param("channelId", channelId)
                        .param("handUp", String.valueOf(user.isHandUp()))
                        .execute(new ResponseCallback<WbgResponse<Boolean>>() {
                            @Override
                            public void onError(String code, String message) {
                                AppHelper.showToast(message);
                            }
                        });
            }
        }
    }

    @OnClick(R.id.tv_log)
    public void showLog(View view) {
        // Each list dialog opens only when it exists and is not already showing. The log dialog is
        // given whichever LogInfo object the field holds at that moment.
        if (!clickThrottle.isThrottled()
                && (logDialog != null && !logDialog.isShowing())) {
            logDialog.showLogs(logInfo);
        }
    }

    @OnClick(R.id.tv_hand_up_list)
    public void showHandUpList(View view) {
        if (!clickThrottle.isThrottled()
                && (handUpDialog != null && !handUpDialog.isShowing())) {
            handUpDialog.loadHandUpList();
        }
    }

    @OnClick(R.id.tv_join_channel)
    public void showApplyList(View view) {
        if (!clickThrottle.isThrottled()
                && (applyDialog != null && !applyDialog.isShowing())) {
            applyDialog.loadApplyList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it shows the same leave confirmation as the close button.
        confirmLeave();
    }

    private void initViews() {
        // Sizes the user strip to fit five items along the screen's short side minus 44dp.
        // Example: a landscape height of 1080 px and 44dp = 132 px gives (1080 - 132) / 5 = 189,
        // so the strip is (int) (189 * 1.4) = 264 px wide.
        int itemHeight;
        if (landscape) {
            int layoutHeight = (int) (AndroidUtils.getScreenHeight(this) - AndroidUtils.dipToPx(44.0F));
            itemHeight = layoutHeight / 5;
            rv_users.getLayoutParams().width = (int) (itemHeight * 1.4);
            // In landscape the strip is a vertical column whose width is set. In portrait it is a
            // horizontal row whose height is set to (int) (itemHeight * 1.3).
            rv_users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            // Sizes the placeholder to the real status bar height so portrait content starts below
            // the bar.
            view_status_bar.getLayoutParams().height = AndroidUtils.getStatusBarHeight(this);
            int layoutHeight = (int) (AndroidUtils.getScreenWidth(this) - AndroidUtils.dipToPx(44.0F));
            itemHeight = layoutHeight / 5;
            rv_users.getLayoutParams().height = (int) (itemHeight * 1.3);
            rv_users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        // The adapter is given the owner flag, the orientation and the item size, and it is
        // rebuilt on each call, so a rotation gets a correctly sized strip.
        userAdapter = new VideoChannelUserAdapter(this, agoraManager.isOwner(currentUserId), landscape, itemHeight);
        rv_users.setAdapter(userAdapter);
        userAdapter.setClickListener(new VideoChannelUserAdapter.ClickListener() {
            @Override
            public void onUserClick(View view, long id) {
                // Tapping a user moves the big view to that user. The big view and the list are
                // both refreshed because the old focus user goes back into the list.
                agoraManager.switchFocus(id);
                refreshLocalUser();
                refreshUserList();
            }

            @Override
            public void onJoinClick(View view) {
                agoraManager.startCurrentCall(AgoraVideoChannelActivity.this);
            }
        });

        layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during an animation are ignored. When panelHidden is true, hidePanels
                // slides and fades the panels back in; otherwise showPanels slides them out.
                if (!animating) {
                    if (panelHidden) {
                        hidePanels();
                    } else {
                        showPanels();
                    }
                }
            }
        });

        // Dialogs are created only on the first call, so the ones built before a rotation are kept
        // and only switch their layout.
        if (handUpDialog == null) {
            handUpDialog = new HandUpListDialog(this, landscape);
        }
        handUpDialog.applyLayout(landscape);

        if (applyDialog == null) {
            applyDialog = new ApplyListDialog(this, landscape);
        }
        applyDialog.applyLayout(landscape);

        if (logDialog == null) {
            logDialog = new LogDialog(this, landscape);
        }
        logDialog.applyLayout(landscape);
        logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Marks the log as read when the dialog closes, using whichever LogInfo the field
                // holds at that time.
                logInfo.read();
            }
        });
    }

    private void requestAudioPermission() {
        // Request code 1 stands for the microphone. If the microphone is already granted, the
        // chain moves straight on to the camera check.
        boolean hasAudioPermission = hasPermission2(Manifest.permission.RECORD_AUDIO);
        if (hasAudioPermission) {
            requestCameraPermission();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    private void requestCameraPermission() {
        // Request code 2 stands for the camera. Once both permissions are granted, initAfterLayout
        // joins the channel.
        boolean hasCameraPermission = hasPermission2(Manifest.permission.CAMERA);
        if (hasCameraPermission) {
            initAfterLayout();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for exactly one permission, so one grant is expected. A denial, or an
        // empty result when the prompt is interrupted, opens the permission dialog, whose only
        // button leaves the channel.
        if (requestCode == 1) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                showPermissionDialog(1);
            }
        } else if (requestCode == 2) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAfterLayout();
            } else {
                showPermissionDialog(2);
            }
        }
    }

    private void initAfterLayout() {
        // Waits for the first layout pass so the video container has a size before the channel is
        // joined. The listener removes itself at once, so the join runs a single time even when
        // later layouts happen.
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // a non-zero result leaves the channel right away
                if (agoraManager.joinRtcChannel() != 0) {
                    leaveChannel();
                } else {
                    // After a successful join the self user starts with video on. refreshControls
                    // then passes the audio and video flags to the engine and sets up the controls
                    // for the user's role.
                    agoraManager.getSelfUser().setMuteVideo(false);
                    refreshUserCount();
                    refreshControls();
                    refreshLocalUser();
                    refreshUserList();
                    agoraManager.startHeartbeat();
                    loadLogInfo(channelId);
                    long startTime = agoraManager.getStartTime();
                    long timeOffset = agoraManager.getTimeOffset();
                    // The call timer counts from the manager's start time, shifted by the
                    // manager's offset, on the elapsedRealtime clock. Example: an offset of 0, a
                    // start time of 1000 and an elapsedRealtime of 61000 give 60000, which is
                    // passed to tv_time.
                    long diff = timeOffset + SystemClock.elapsedRealtime() - startTime;
                    tv_time.start(diff, "通话中");
                }
            }
        });
    }

    /**
     * On success the server's LogInfo replaces the field. Entries added to the earlier object
     * before the response arrives stay on that earlier object.
     */
    private void loadLogInfo(String channelId) {
        PelvaraRestClient.getBuilder("agora/log/" + channelId)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<LogInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<LogInfo> response) {
                        logInfo = response.data;
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }
                });
    }

    private void refreshUserCount() {
        // Builds the header counter. The guest total is the guest map size minus one, while the
        // audience total is the full audience map size.
        int principals = agoraManager.countActiveGuests();
        int principalsLimit = agoraManager.getGuestMap().size() - 1;

        int audiences = agoraManager.countActiveAudiences();
        int audiencesLimit = agoraManager.getAudienceMap().size();

        tv_userNumber.setText(getString(R.string.agora_video_number, principals, principalsLimit, audiences, audiencesLimit));
    }

    private void refreshLocalUser() {
        // Draws the big view for the focused user, which may be someone other than the self user.
        // If the manager has no user for the focus id, the view is left as it is.
        long focusId = agoraManager.getFocusId();
        AgoraUser user = agoraManager.getUser(focusId);
        if (user == null) {
            return;
        }

        tv_localName.setText(user.getContact().getFullName());
        refreshLocalVolume();
        // Reuses the adapter's static status renderer, so the big view and the list cells show a
        // user's status the same way.
        VideoChannelUserAdapter.updateStatus(user, layout_video, tv_status);
    }

    private void refreshLocalVolume() {
        long focusId = agoraManager.getFocusId();
        AgoraUser user = agoraManager.getUser(focusId);
        if (user == null) {
            return;
        }

        // Three states: muted shows the static mute icon, speaking plays the volume animation, and
        // silent hides the icon. Any running animation is stopped before the icon is replaced or
        // hidden.
        if (user.isMuteAudio()) {
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            iv_remote_muteAudio.setImageResource(R.drawable.agora_remote_mute_audio);
            iv_remote_muteAudio.setVisibility(View.VISIBLE);
        } else if (user.isSpeaking()) {
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                if (!((AnimationDrawable) drawable).isRunning()) {
                    ((AnimationDrawable) drawable).start();
                }
            } else {
                // Relies on agora_volume_gif inflating to an AnimationDrawable, because the
                // drawable is cast to that type right after being set.
                iv_remote_muteAudio.setImageResource(R.drawable.agora_volume_gif);
                ((AnimationDrawable) iv_remote_muteAudio.getDrawable()).start();
            }
            iv_remote_muteAudio.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            iv_remote_muteAudio.setVisibility(View.GONE);
        }
    }

    private void refreshUserList() {
        // The adapter reloads its items itself, so every list change is drawn through this one
        // call.
        userAdapter.reloadItems();
    }

    private void refreshControls() {
        // Passes the self user's flags to the engine first, for every role. The roles are then
        // checked in the order owner, guest, audience; the first match sets which controls are
        // visible, and if none matches only the engine calls take effect.
        AgoraUser user = agoraManager.getSelfUser();
        if (user == null) {
            return;
        }
        agoraManager.muteLocalAudio(user.isMuteAudio());
        agoraManager.muteLocalVideo(user.isMuteVideo());
        if (agoraManager.isOwner(currentUserId)) {
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(user.isMuteAudio());

            layout_switchCamera.setVisibility(View.VISIBLE);

            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);

            layout_manager.setVisibility(View.VISIBLE);

            layout_handup.setVisibility(View.GONE);

            tv_closeVideo.setText("结束会议");
            // Only the owner sees the hand-up and join-request banners, drawn from the dialogs'
            // current lists.
            updateHandUp(handUpDialog.getHandUpList());
            updateApply(applyDialog.getPrincipalIds());
        } else if (agoraManager.isGuest(currentUserId)) {
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(user.isMuteAudio());

            layout_switchCamera.setVisibility(View.VISIBLE);

            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);

            layout_manager.setVisibility(View.GONE);

            layout_handup.setVisibility(View.GONE);

            tv_closeVideo.setText("退出会议");
            // Guests and audience get null lists so the banner methods hide their banners.
            updateHandUp(null);
            updateApply(null);
        } else if (agoraManager.isAudience(currentUserId)) {
            layout_muteAudio.setVisibility(View.GONE);

            layout_switchCamera.setVisibility(View.GONE);

            layout_closeCamera.setVisibility(View.GONE);

            layout_manager.setVisibility(View.GONE);

            layout_handup.setVisibility(View.VISIBLE);

            tv_closeVideo.setText("退出会议");
            // Audience members get only the hand-up button, drawn as selected while their hand is
            // up.
            layout_handup.setSelected(user.isHandUp());
            updateApply(null);
            updateHandUp(null);
        }
    }

    public void updateHandUp(List<Long> list) {
        // Only the owner shows this banner. A null or empty list hides it. Any non-null list also
        // refreshes the dialog, and the banner text counts the requests, for example three ids
        // give 点击处理3条举手申请 along with a pop-in animation.
        if (!agoraManager.isOwner(currentUserId)) {
            return;
        }
        if (list == null) {
            tv_hand_up_list.setVisibility(View.GONE);
        } else {
            int handupSize = list.size();
            if (handupSize == 0) {
                tv_hand_up_list.setVisibility(View.GONE);
            } else {
                tv_hand_up_list.setVisibility(View.VISIBLE);
                tv_hand_up_list.setText("点击处理" + handupSize + "条举手申请");
                popIn(tv_hand_up_list);
            }
            handUpDialog.refresh();
        }
    }

    public void updateApply(List<Long> list) {
        if (!agoraManager.isOwner(currentUserId)) {
            return;
        }
        // Owner only. Null or empty hides the banner. One id shows that contact's full name, for
        // example [42] shows Contact.fromId(42)'s name, without animation. Two or more show the
        // count and pop in. Any non-null list also refreshes the dialog.
        if (list == null) {
            tv_join_channel.setVisibility(View.GONE);
        } else {
            int applySize = list.size();
            if (applySize == 0) {
                tv_join_channel.setVisibility(View.GONE);
            } else if (applySize == 1) {
                Contact contact = Contact.fromId(list.get(0));
                tv_join_channel.setVisibility(View.VISIBLE);
                tv_join_channel.setText(contact.getFullName() + "申请加入会议");
            } else {
                tv_join_channel.setVisibility(View.VISIBLE);
                tv_join_channel.setText("有" + applySize + "人申请加入会议");
                popIn(tv_join_channel);
            }
            applyDialog.refresh();
        }
    }

    public void onEventMainThread(final UserPreJoinEvent event) {
        // Merges confirmed and pending ids, either of which may be null. The ids are checked in
        // order, and at the first one eventThrottle reports as throttled the handler returns
        // without refreshing or logging, so later ids are not checked.
        final List<Long> ids = new ArrayList<>();
        if (event.userIds != null) {
            ids.addAll(event.userIds);
        }
        if (event.pendingIds != null) {
            ids.addAll(event.pendingIds);
        }
        for (long id : ids) {
            if (eventThrottle.isThrottledFor(id + "UserPreJoinEvent")) {
                return;
            }
        }
        refreshUserCount();
        refreshUserList();
        long joinTime = SystemClock.elapsedRealtime() + agoraManager.getTimeOffset();
        // Logs the merged ids under code 9 with a time taken from elapsedRealtime plus the
        // manager's offset, the same base used for the call timer.
        logInfo.add(ids, 9, joinTime);
    }

    public void onEventMainThread(final UserJoinedEvent event) {
        // A repeat within the throttle for the same user is dropped. A join by the focused user
        // redraws the big view; any other join redraws the list.
        if (eventThrottle.isThrottledFor(event.userId + "UserJoinedEvent")) {
            return;
        }
        refreshUserCount();
        if (event.userId == agoraManager.getFocusId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
        // Logged under code 1 with the join time carried by the event, not the local clock.
        logInfo.add(event.userId, 1, event.joinTime);
    }

    public void onEventMainThread(final UserRemoveEvent event) {
        // If any removed id is throttled the whole event is dropped, including its log entry.
        for (long userId : event.userIds) {
            if (eventThrottle.isThrottledFor(userId + "UserRemoveEvent")) {
                return;
            }
        }
        if (event.endChannel) {
            // The reason is stored before leaveChannel so the finish screen receives it.
            // leaveChannel only starts the hang-up, so the log line at the end of this method
            // still runs.
            finishCode = event.reason;
            leaveChannel();
        } else {
            refreshUserCount();
            // The big view is redrawn when the previous focus user was among those removed, or
            // when getFocusUser and the user stored under getFocusId report different statuses.
            int status1 = agoraManager.getFocusUser().getStatus();
            int status2 = agoraManager.getUser(agoraManager.getFocusId()).getStatus();
            if (event.userIds.contains(agoraManager.getPreviousFocusId()) || status1 != status2) {
                refreshLocalUser();
            }
            refreshUserList();
        }
        // Logged with the event's own reason code and time, in both branches.
        logInfo.add(event.userIds, event.reason, event.time);
    }

    public void onEventMainThread(final UserStatusEvent event) {
        AgoraUser user = agoraManager.getUser(event.userId);
        if (user == null) {
            return;
        }
        // A status update for a known user sets its video flag back to on before the redraw.
        // Unknown ids are ignored.
        user.setMuteVideo(false);
        if (event.userId == agoraManager.getFocusId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(UserMuteStateEvent event) {
        // Ignored once the manager reports that it is no longer in a call.
        if (!agoraManager.isInCall()) {
            return;
        }
        AgoraUser user = agoraManager.getUser(event.userId);
        // The engine's audio mute is changed only when the event is about the current user and
        // isGuest reports that user. This is also the path taken when the mute button is tapped.
        if (event.userId == currentUserId
                && agoraManager.isGuest(event.userId)
                && user != null) {
            agoraManager.muteLocalAudio(user.isMuteAudio());
            layout_muteAudio.setSelected(user.isMuteAudio());
        }

        // The focused user only needs the volume icon redrawn. Every other case, including an
        // unknown user, reloads the list.
        if (event.userId == agoraManager.getFocusId()
                && user != null) {
            refreshLocalVolume();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(UserLeftEvent event) {
        AgoraUser user = agoraManager.getUser(event.userId);
        if (!agoraManager.isInCall()) {
            return;
        }
        // For a guest who is the current user, the engine video mute, the camera button text and
        // its selected state follow the user's flag. This is also the path taken when the camera
        // button is tapped.
        if (event.userId == currentUserId
                && agoraManager.isGuest(event.userId)
                && user != null) {
            agoraManager.muteLocalVideo(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);
            layout_closeCamera.setSelected(user.isMuteVideo());
        }

        // Redraws the big view when the event is about the focused user, and the list otherwise.
        if (event.userId == agoraManager.getFocusId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(final ChannelTimeEvent event) {
        // Status 14 triggers a full redraw of counts, controls, the big view and the list. Any
        // other status is only written to the log with the event's times.
        if (event.status == 14) {
            refreshUserCount();
            refreshControls();
            refreshLocalUser();
            refreshUserList();
        } else {
            logInfo.add(event.startTime, event.status, event.recordTime);
        }
    }

    public void onEventMainThread(final UserChannelInfo event) {
        // Owner only. Mode 0 puts a new applicant at the front, skipping duplicates. Mode 1
        // removes the id by value, because the boxed id selects remove(Object). The list returned
        // by getPrincipalIds is edited and passed to updateApply.
        if (agoraManager.isOwner(currentUserId)) {
            List<Long> list = applyDialog.getPrincipalIds();
            if (event.mode == 0) {
                if (!list.contains(event.channelId)) {
                    list.add(0, event.channelId);
                }
            } else if (event.mode == 1) {
                list.remove(event.channelId);
            }
            refreshUserCount();
            updateApply(list);
        }
    }

    public void onEventMainThread(final UserTimeEvent event) {
        // For the owner, status 0 puts the user at the front of the hand-up list unless already
        // present, and status 1 removes the user. Other users only redraw their own hand-up button
        // from the self user's flag.
        if (agoraManager.isOwner(currentUserId)) {
            List<Long> list = handUpDialog.getHandUpList();
            if (event.status == 0) {
                if (!list.contains(event.userId)) {
                    list.add(0, event.userId);
                }
            } else if (event.status == 1) {
                list.remove(event.userId);
            }
            updateHandUp(list);
        } else {
            AgoraUser user = agoraManager.getSelfUser();
            if (user == null) {
                return;
            }
            layout_handup.setSelected(user.isHandUp());
        }
        // Status 2 is logged under code 11 with the local offset time. The self argument is true
        // for everyone except the owner.
        if (event.status == 2) {
            long beginHandupTime = SystemClock.elapsedRealtime() + agoraManager.getTimeOffset();
            boolean self = agoraManager.isOwner(currentUserId) ? false : true;
            logInfo.add(event.userId, 11, beginHandupTime, self);
        }
    }

    public void onEventMainThread(final RtcStatsEvent event) {
        IRtcEngineEventHandler.RtcStats stats = event.stats;
        // Adds the sent and received kilobit rates and divides by 8 for a kilobyte figure with two
        // decimals, cut off by integer division. Example: 30 + 51 = 81, 81 * 100 / 8 = 1012, 1012
        // / 100d = 10.12, shown as 10.12kb/s.
        int totalBps = stats.txKBitRate + stats.rxKBitRate;
        String speed = (totalBps * 100 / 8) / 100d + "kb/s";
        tv_net_speed.setText(speed);
    }

    public void onEventMainThread(final NetworkQualityEvent event) {
        int level = event.quality;
        // levels 1 and 2 count as a good connection
        if (level == 1
                || level == 2) {
            iv_net_status.setBackgroundResource(R.drawable.agora_view_green);
        } else {
            // Every other level turns the indicator red.
            iv_net_status.setBackgroundResource(R.drawable.agora_view_red);
        }
    }

    public void onEventMainThread(final AudioVolumeEvent event) {
        refreshLocalVolume();
        refreshUserList();
    }

    public void onEventMainThread(final ChannelEndEvent event) {
        // Only code 1 closes the screen; other codes are ignored here.
        if (event.code == 1) {
            leaveChannel();
        }
    }

    private void leaveChannel() {
        // Dismisses any dialog before hanging up. The success callback closes the contact-book
        // screens, opens ChannelFinishActivity with the channel id, finishCode, 2 and inviteRole,
        // posts LeaveChannelEvent and finishes this activity.
        dismissDialog();
        agoraManager.hangUp(new AgoraCallManager.CallCallback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraVideoChannelActivity.this, channelId, finishCode, 2, inviteRole);
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String error) {
                // A failed hang-up is handled like a successful one, so the screen still closes
                // and the finish screen still opens.
                onSuccess();
            }
        });
    }

    /**
     * Type 1 matches the microphone request code and type 2 the camera request code; each shows
     * instructions for enabling that permission in system settings.
     */
    private void showPermissionDialog(int type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (type == 1) {
            builder.title("请开启录音权限");
            builder.content("检测到录音权限失败，请尝试以下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 示例办公（应用管理）→ 录音 → 允许");
        } else if (type == 2) {
            builder.title("请开启相机权限");
            builder.content("检测到相机权限失败，请尝试以下路径开启相机权限：\n安全中心 → 授权管理 → 应用权限管理 → 示例办公（应用管理）→ 相机 → 允许");
        }
        builder.positiveText("知道了");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                leaveChannel();
            }
        });
        // The dialog cannot be cancelled, so its single button, which leaves the channel, is the
        // only way out.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.show();
    }

    private void confirmLeave() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Role 1 gets the inviter title, body and confirm text. Every other role gets the invitee
        // title and confirm text with no body.
        if (inviteRole == 1) {
            builder.title(R.string.agora_inviter_confirm_leave_channel);
            builder.content(R.string.agora_inviter_leave_channel_content);
            builder.positiveText(R.string.agora_inviter_leave_confirm);
        } else {
            builder.title(R.string.agora_invitee_confirm_leave_channel);
            builder.positiveText(R.string.agora_invitee_leave_confirm);
        }
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                leaveChannel();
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

    private void hidePanels() {
        // Despite its name, this brings the panels in: each view fades from 0 to 1 and slides from
        // one size off-screen back to its resting place over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!landscape) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float progress = valueAnimator.getAnimatedFraction();

                    layout_status.setAlpha(progress);
                    // progress - 1 runs from -1 to 0. Example: a 100 px tall view at progress 0.25
                    // is drawn at alpha 0.25 and moved up by 75 px.
                    layout_status.setTranslationY(layout_status.getHeight() * (progress - 1));

                    iv_minimize.setAlpha(progress);
                    iv_minimize.setTranslationY(iv_minimize.getHeight() * (progress - 1));

                    tv_closeVideo.setAlpha(progress);
                    tv_closeVideo.setTranslationY(tv_closeVideo.getHeight() * (progress - 1));

                    tv_log.setAlpha(progress);
                    tv_log.setTranslationY(tv_log.getHeight() * (progress - 1));

                    tv_userNumber.setAlpha(progress);
                    tv_userNumber.setTranslationY(tv_userNumber.getHeight() * (progress - 1));

                    ll_net_speed.setAlpha(progress);
                    ll_net_speed.setTranslationY(ll_net_speed.getHeight() * (progress - 1));

                    tv_hand_up_list.setAlpha(progress);
                    // The two banners slide in from the left, across their own width.
                    tv_hand_up_list.setTranslationX(tv_hand_up_list.getWidth() * (progress - 1));

                    tv_join_channel.setAlpha(progress);
                    tv_join_channel.setTranslationX(tv_join_channel.getWidth() * (progress - 1));

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(progress);
                    // The user strip comes up from below by its height plus its bottom margin, and
                    // the options bar follows it by the strip's height.
                    rv_users.setTranslationY((layoutParams.bottomMargin + rv_users.getHeight()) * -(progress - 1));

                    layout_options.setAlpha(progress);
                    layout_options.setTranslationY(-rv_users.getHeight() * (progress - 1));

                    // Clears on the last frame, when the fraction reaches exactly 1, so the video
                    // tap handler accepts taps again.
                    animating = progress != 1f;
                }
            });
        } else {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float progress = valueAnimator.getAnimatedFraction();

                    layout_status.setAlpha(progress);
                    layout_status.setTranslationY(layout_status.getHeight() * (progress - 1));

                    iv_minimize.setAlpha(progress);
                    iv_minimize.setTranslationY(iv_minimize.getHeight() * (progress - 1));

                    tv_closeVideo.setAlpha(progress);
                    tv_closeVideo.setTranslationY(tv_closeVideo.getHeight() * (progress - 1));

                    tv_log.setAlpha(progress);
                    tv_log.setTranslationY(tv_log.getHeight() * (progress - 1));

                    tv_userNumber.setAlpha(progress);
                    tv_userNumber.setTranslationY(tv_userNumber.getHeight() * (progress - 1));

                    tv_hand_up_list.setAlpha(progress);
                    tv_hand_up_list.setTranslationY(tv_hand_up_list.getHeight() * (progress - 1));

                    ll_net_speed.setAlpha(progress);
                    ll_net_speed.setTranslationY(ll_net_speed.getHeight() * (progress - 1));

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(progress);
                    // In landscape the strip slides in from the left by its width plus its left
                    // margin, and the options bar comes in from the right.
                    rv_users.setTranslationX((layoutParams.leftMargin + rv_users.getWidth()) * (progress - 1));

                    layout_options.setAlpha(progress);
                    layout_options.setTranslationX(-rv_users.getWidth() * (progress - 1));

                    tv_join_channel.setAlpha(progress);
                    // In landscape the join banner comes up from below instead of sliding in from
                    // the side.
                    tv_join_channel.setTranslationY(-tv_join_channel.getHeight() * (progress - 1));

                    animating = progress != 1f;
                }
            });
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at the start, so panelHidden already reads false while the panels are
                // coming in.
                panelHidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void showPanels() {
        // Despite its name, this takes the panels away: each view fades from 1 to 0 and moves one
        // of its own sizes off-screen over 200 ms, the reverse of hidePanels.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!landscape) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float progress = valueAnimator.getAnimatedFraction();

                    layout_status.setAlpha(1 - progress);
                    layout_status.setTranslationY(-progress * layout_status.getHeight());

                    iv_minimize.setAlpha(1 - progress);
                    iv_minimize.setTranslationY(-progress * iv_minimize.getHeight());

                    tv_closeVideo.setAlpha(1 - progress);
                    tv_closeVideo.setTranslationY(-progress * tv_closeVideo.getHeight());

                    tv_log.setAlpha(1 - progress);
                    tv_log.setTranslationY(-progress * tv_log.getHeight());

                    tv_userNumber.setAlpha(1 - progress);
                    tv_userNumber.setTranslationY(-progress * tv_userNumber.getHeight());

                    ll_net_speed.setAlpha(1 - progress);
                    ll_net_speed.setTranslationY(-progress * ll_net_speed.getHeight());

                    tv_join_channel.setAlpha(1 - progress);
                    tv_join_channel.setTranslationX(-progress * tv_join_channel.getWidth());

                    tv_hand_up_list.setAlpha(1 - progress);
                    tv_hand_up_list.setTranslationX(-progress * tv_hand_up_list.getWidth());

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - progress);
                    // The strip drops below the screen by its height plus its bottom margin, and
                    // the options bar moves down by the strip's height.
                    rv_users.setTranslationY((layoutParams.bottomMargin + rv_users.getHeight()) * progress);

                    layout_options.setAlpha(1 - progress);
                    layout_options.setTranslationY(rv_users.getHeight() * progress);

                    animating = progress != 1f;
                }
            });
        } else {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float progress = valueAnimator.getAnimatedFraction();

                    layout_status.setAlpha(1 - progress);
                    layout_status.setTranslationY(-progress * layout_status.getHeight());

                    iv_minimize.setAlpha(1 - progress);
                    iv_minimize.setTranslationY(-progress * iv_minimize.getHeight());

                    tv_closeVideo.setAlpha(1 - progress);
                    tv_closeVideo.setTranslationY(-progress * tv_closeVideo.getHeight());

                    tv_log.setAlpha(1 - progress);
                    tv_log.setTranslationY(-progress * tv_log.getHeight());

                    tv_userNumber.setAlpha(1 - progress);
                    tv_userNumber.setTranslationY(-progress * tv_userNumber.getHeight());

                    tv_hand_up_list.setAlpha(1 - progress);
                    tv_hand_up_list.setTranslationY(-progress * tv_hand_up_list.getHeight());

                    ll_net_speed.setAlpha(1 - progress);
                    ll_net_speed.setTranslationY(-progress * ll_net_speed.getHeight());

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - progress);
                    // In landscape the strip leaves to the left and the options bar to the right,
                    // each by the strip's width, with the strip also moving by its left margin.
                    rv_users.setTranslationX((layoutParams.leftMargin + rv_users.getWidth()) * -progress);

                    layout_options.setAlpha(1 - progress);
                    layout_options.setTranslationX(rv_users.getWidth() * progress);

                    tv_join_channel.setAlpha(1 - progress);
                    tv_join_channel.setTranslationY(tv_join_channel.getHeight() * progress);

                    animating = progress != 1f;
                }
            });
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only at the end, so the next tap on the video calls hidePanels to bring the
                // panels back.
                panelHidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void popIn(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                // Shrinks from 1.5x to normal size while fading in. Example: at progress 0.5 the
                // scale is 0.5 * 0.5 + 1 = 1.25 and the alpha is 0.5.
                view.setScaleX((1f - progress) * 0.5f + 1f);
                view.setScaleY((1f - progress) * 0.5f + 1f);
                view.setAlpha(progress);
            }
        });
        animator.start();
    }

    /**
     * Starts as an empty LogInfo so the event handlers and the log dialog have an object before
     * loadLogInfo's response replaces it.
     */
    private LogInfo logInfo = new LogInfo();
}
