/*
 * Runs the audio conference screen on top of the shared AgoraCallManager, which holds the call
 * state, the users and the engine. onCreate leaves at once unless the manager's phone state is 2.
 * Otherwise it builds the user grid and the log list, then joins the channel once the record-audio
 * permission is granted. After that, main-thread EventBus events keep the grid, the owner row and
 * the log in step. The mute and speaker buttons change the local AgoraUser, and refreshControls
 * pushes it to the engine. Every way out goes through leaveChannel, which hangs up and hands over
 * to ChannelFinishActivity.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.adapter.AudioChannelLogAdapter;
import com.pelvara.app.oa.agora.adapter.AudioChannelUserAdapter;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteStateEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.design.StatusBarUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 音频会议界面: 主持人, 参会人列表, 会议日志, 静音 / 免提 / 挂断
 */
public class AgoraAudioChannelActivity extends BaseActivity {

    View statusbar_holder;
    TextView tv_mode;
    SimpleDraweeView iv_ownerAvatar;
    ImageView iv_ownerMute;
    TextView tv_ownerName;
    TimeView tv_time;
    RecyclerView rv_user;
    RecyclerView rv_log;
    LinearLayout layout_mute;
    LinearLayout layout_hangUp;
    LinearLayout layout_speaker;

    private AgoraCallManager agoraManager;
    private AudioChannelUserAdapter userAdapter;
    private AudioChannelLogAdapter logAdapter;
    private String channelId;
    private long currentUserId;
    private int inviteRole;
    /**
     * Stays -1 unless a removal ends the channel; then it holds that removal's reason and is
     * passed to ChannelFinishActivity.
     */
    private int finishCode = -1;
    /**
     * Given an empty list in onCreate so events can be logged before the server log arrives; a
     * successful load replaces it, local entries included.
     */
    private LogInfo logInfo = new LogInfo();

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraAudioChannelActivity.class);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_agora_audio_channel);
        ButterKnife.bind(this);
        StatusBarUtil.resetStatusBar(this);
        statusbar_holder.getLayoutParams().height = AndroidUtils.getStatusBarHeight(this);

        // Registered before the phone-state check; onDestroy still runs after the early finish, so
        // the subscription is undone there too.
        EventBus.getDefault().register(this);
        agoraManager = AgoraCallManager.getInstance();
        if (agoraManager.getPhoneState() != 2) {
            finish();
            return;
        }
        // A value of 1 marks the inviter, and confirmLeave picks its texts by it.
        inviteRole = agoraManager.getCallState();
        channelId = agoraManager.getSessionId();
        currentUserId = agoraManager.getSelfId();
        logInfo.logs = new ArrayList<>();

        // The last argument tells the adapter whether the local user owns the conference.
        userAdapter = new AudioChannelUserAdapter(this, agoraManager.getGuestList(), agoraManager.isOwner(currentUserId));
        userAdapter.setListener(new AudioChannelUserAdapter.UserClickListener() {
            @Override
            public void onUserClick(View view, int pos, long userId) {
                showUserActions(userId);
            }

            @Override
            public void onJoinClick(View view) {
                agoraManager.startCurrentCall(AgoraAudioChannelActivity.this);
            }
        });
        // Four participants per row.
        rv_user.setLayoutManager(new GridLayoutManager(this, 4));
        rv_user.setAdapter(userAdapter);

        logAdapter = new AudioChannelLogAdapter(this);
        rv_log.setLayoutManager(new LinearLayoutManager(this));
        rv_log.setAdapter(logAdapter);

        refreshOwner();
        // Applied before joining so the engine starts with the local user's mute and speaker
        // choice.
        refreshControls();
        if (hasPermission2(Manifest.permission.RECORD_AUDIO)) {
            joinChannel();
        } else {
            // Request code 1 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Anything but a single granted result, including an empty array from an interrupted
            // request, counts as refused.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                joinChannel();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void joinChannel() {
        // A non-zero result from the engine join ends the conference at once through leaveChannel.
        if (agoraManager.joinRtcChannel() != 0) {
            leaveChannel();
            return;
        }
        agoraManager.startHeartbeat();
        loadLogInfo();
        // Adding getTimeOffset to elapsedRealtime gives server time, so diff is the call's age in
        // milliseconds. For example, an offset of 1,000,000, elapsedRealtime of 500,000 and a
        // start time of 1,440,000 give a diff of 60,000, one minute.
        long diff = agoraManager.getTimeOffset() + SystemClock.elapsedRealtime() - agoraManager.getStartTime();
        tv_time.start(diff, "通话中");
        refreshControls();
        refreshUsers();
    }

    private void loadLogInfo() {
        PelvaraRestClient.getBuilder("agora/log/" + channelId)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<LogInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<LogInfo> response) {
                        // A response without logs keeps the local log as it is.
                        if (response.data != null && response.data.logs != null) {
                            logInfo = response.data;
                            refreshLogs();
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }
                });
    }

    public void mute(View view) {
        AgoraUser user = agoraManager.getSelfUser();
        if (user != null) {
            user.setMuteAudio(!user.isMuteAudio());
            // Calls the mute handler directly instead of posting, so only this screen reacts: the
            // engine and buttons follow the new flag and the grid redraws.
            onEventMainThread(new UserMuteStateEvent(user.getUserId()));
        }
    }

    public void speaker(View view) {
        AgoraUser user = agoraManager.getSelfUser();
        if (user != null) {
            user.setSpeaker(!user.isSpeaker());
            // Only the engine's audio route and the buttons are refreshed here.
            refreshControls();
        }
    }

    public void hangUp(View view) {
        // Both hanging up and Back ask first; neither closes the screen without the dialog.
        confirmLeave();
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    private void refreshOwner() {
        AgoraUser owner = agoraManager.getOwnerUser();
        Contact contact = Contact.fromId(agoraManager.getOwnerId());
        iv_ownerAvatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        tv_ownerName.setText(contact.getFullName());
        // The owner's mute icon shows only when the manager has an owner user and that user is
        // muted.
        iv_ownerMute.setVisibility(owner != null && owner.isMuteAudio() ? View.VISIBLE : View.GONE);
    }

    private void refreshUsers() {
        userAdapter.setUsers(agoraManager.getGuestList());
        // The owner is drawn outside the grid, so its row is refreshed along with it.
        refreshOwner();
    }

    /**
     * Applies the local user's microphone and audio route to the engine and the buttons.
     */
    private void refreshControls() {
        AgoraUser user = agoraManager.getSelfUser();
        if (user == null) {
            return;
        }
        // The flags live on the AgoraUser; these two calls make the engine match them.
        agoraManager.muteLocalAudio(user.isMuteAudio());
        agoraManager.setSpeakerphone(user.isSpeaker());
        layout_mute.setSelected(user.isMuteAudio());
        layout_speaker.setSelected(user.isSpeaker());
        tv_mode.setText(user.isSpeaker() ? R.string.agora_mode_speaker : R.string.agora_mode_earpiece);
    }

    private void refreshLogs() {
        logAdapter.setLogs(logInfo.logs);
        if (logAdapter.getItemCount() > 0) {
            // Keeps the newest entry, which sits at the end, in view.
            rv_log.scrollToPosition(logAdapter.getItemCount() - 1);
        }
    }

    /**
     * The owner can mute a participant or remove them from the conference.
     */
    private void showUserActions(final long userId) {
        // Only the owner gets actions, and never on their own tile.
        if (!agoraManager.isOwner(currentUserId) || userId == currentUserId) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(Contact.fromId(userId).getFullName())
                .items(R.array.agora_audio_user_actions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Item 0 mutes the participant, and any other item removes them.
                        if (which == 0) {
                            agoraManager.muteUser(userId);
                        } else {
                            agoraManager.kickUser(userId);
                        }
                    }
                })
                .show();
    }

    public void onEventMainThread(UserPreJoinEvent event) {
        refreshUsers();
        // Stamped with the current server-clock time, the same clock as the call's start time.
        logInfo.add(event.userIds, LogInfo.TYPE_INVITE, SystemClock.elapsedRealtime() + agoraManager.getTimeOffset());
        refreshLogs();
    }

    public void onEventMainThread(UserJoinedEvent event) {
        refreshUsers();
        // A join uses the time carried by the event.
        logInfo.add(event.userId, LogInfo.TYPE_JOIN, event.joinTime);
        refreshLogs();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        // A removal that ends the channel is not logged; its reason goes to the finish screen
        // instead.
        if (event.endChannel) {
            finishCode = event.reason;
            leaveChannel();
            return;
        }
        refreshUsers();
        // Here the reason also serves as the LogInfo entry type.
        logInfo.add(event.userIds, event.reason, event.time);
        refreshLogs();
    }

    public void onEventMainThread(UserMuteStateEvent event) {
        // Only the local user's change touches the engine and buttons, while every change redraws
        // the grid.
        if (event.userId == currentUserId) {
            refreshControls();
        }
        refreshUsers();
    }

    public void onEventMainThread(ChannelEndEvent event) {
        // Other codes are ignored here.
        if (event.code == 1) {
            leaveChannel();
        }
    }

    private void leaveChannel() {
        dismissDialog();
        tv_time.stop();
        // onError calls onSuccess, so the screen closes the same way whether or not the hang-up
        // succeeded. Contact book screens close, the finish screen opens with the channel, finish
        // code and role, and LeaveChannelEvent tells other screens to close.
        agoraManager.hangUp(new AgoraCallManager.CallCallback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraAudioChannelActivity.this, channelId, finishCode, 0, inviteRole);
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String error) {
                onSuccess();
            }
        });
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, and its only button leaves the conference, so a refused
        // microphone always ends the call.
        new MaterialDialog.Builder(this)
                .title("请开启录音权限")
                .content("检测到录音权限失败，请尝试以下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 示例办公（应用管理）→ 录音 → 允许")
                .positiveText("知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        leaveChannel();
                    }
                })
                .cancelable(false)
                .show();
    }

    private void confirmLeave() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Inviters get a title, an explanatory text and their own button label; invitees get only
        // a title and a button.
        if (inviteRole == 1) {
            builder.title(R.string.agora_inviter_confirm_leave_channel);
            builder.content(R.string.agora_inviter_leave_channel_content);
            builder.positiveText(R.string.agora_inviter_leave_confirm);
        } else {
            builder.title(R.string.agora_invitee_confirm_leave_channel);
            builder.positiveText(R.string.agora_invitee_leave_confirm);
        }
        // Cancel only closes the dialog and keeps the call going.
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                leaveChannel();
            }
        });
        builder.show();
    }
}
