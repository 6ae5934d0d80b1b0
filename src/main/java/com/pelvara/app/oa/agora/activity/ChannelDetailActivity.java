/*
 * Shows the record of one audio or video conference and lets the signed-in user start it again or
 * rejoin it. onCreate reads the channel id, creator id and type from whichever launch extra was
 * passed. loadChannel then fetches the participants, splits them into guestIds and audienceIds,
 * picks out the creator and the user's own entry, and hands off to showChannel. showChannel
 * chooses between an empty view, a finished-conference summary with a participant grid, and an
 * ongoing panel with a re-enter button. Rejoining a video channel runs reEnter, tryRejoin and
 * possibly applyToBroadcast, and the host's answer later arrives through onEventMainThread, which
 * re-enables the button or opens the call.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.adapter.UserDetailAdapter;
import com.pelvara.app.oa.agora.event.UserChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.view.WaveView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered on the default EventBus from onCreate until onDestroy, so host decisions posted as
 * UserChannelInfo reach onEventMainThread only while this screen exists.
 */
public class ChannelDetailActivity extends BaseActivity {

    @BindView(R.id.mEmpty_view)
    EmptyView emptyView;
    @BindView(R.id.layout_conference_done)
    RelativeLayout layout_finish;
    @BindView(R.id.layout_conference_ongoing)
    RelativeLayout layout_going;
    @BindView(R.id.tv_conference_status)
    TextView tv_status;
    @BindView(R.id.tv_conference_done)
    TextView tv_done;
    @BindView(R.id.tv_create_time)
    TextView tv_create_time;
    @BindView(R.id.tv_owner)
    TextView tv_owner;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.rv_user_list)
    RecyclerView rv_users;

    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView iv_on_avatar;
    @BindView(R.id.tv_owner_name)
    TextView tv_on_name;
    @BindView(R.id.tv_re_enter_conference)
    TextView tv_reEnter;
    @BindView(R.id.tv_ongoing)
    TextView tv_ongoing;
    @BindView(R.id.waveview)
    WaveView v_waveView;
    @BindView(R.id.imageview)
    ImageView imageView;

    /**
     * Channel key used in every REST path and call start; a video launch takes it from the creator
     * entry, not from the broadcast info.
     */
    private String channelId;
    private long currentUserId;
    private long creatorId;
    /**
     * Type 2 is loaded from the broadcast endpoint; showChannel labels 0 as audio and every other
     * value as video.
     */
    private int channelType;
    /**
     * Filled once by loadChannel. For audio channels every non-creator lands here and audienceIds
     * stays empty.
     */
    private List<Long> guestIds;
    private List<Long> audienceIds;
    private Principal creator;
    /**
     * The loaded entry whose principalId equals currentUserId; it stays null when the user is not
     * in the list, which keeps the empty view showing.
     */
    private Principal currentPrincipal;
    private AgoraCallManager agoraSessionManager;

    /**
     * The creator's over minus start, e.g. start 1000 and over 61000 give 60000, passed unchanged
     * to AgoraUtils.formatDuration.
     */
    private long duration;

    /**
     * onCreate checks this extra key before the video one, so it wins if both are set.
     */
    public static void runActivity(Context context, AudioChannelList audioChannelList) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("AudioChannelList", audioChannelList);
        context.startActivity(intent);
    }

    /**
     * Video launches also carry the creator entry; onCreate reads the channel id from it and the
     * creator id and type from broadcastInfo.
     */
    public static void runActivity(Context context, VideoChannelInfo videoChannelInfo) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("VideoChannelInfo", videoChannelInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_record);
        ButterKnife.bind(this);
        agoraSessionManager = AgoraCallManager.getInstance();
        // Without this registration the accept and refuse events for a rejoin request never reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        guestIds = new ArrayList<>();
        audienceIds = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("AudioChannelList")) {
            AudioChannelList data = (AudioChannelList) intent.getSerializableExtra(
                    "AudioChannelList");
            channelId = data.channelId;
            creatorId = data.createdById;
            channelType = data.type;
        } else if (intent.hasExtra("VideoChannelInfo")) {
            VideoChannelInfo data = (VideoChannelInfo) intent.getSerializableExtra(
                    "VideoChannelInfo");
            channelId = data.creator.channelId;
            creatorId = data.broadcastInfo.createdById;
            channelType = data.broadcastInfo.type;
        }
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        setTitle("会议记录");
        initToolbar2();
        // The empty view stays up until a response arrives; a failed request or a user missing
        // from the list leaves it in place.
        setViewState(true, false, false);
        loadChannel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadChannel() {
        showDialog();
        // type 2: video broadcast, otherwise audio channel
        if (channelType == 2) {
            PelvaraRestClient.getBuilder(
                    "agora/broadcast/" + channelId).tag(this).execute(
                    new ResponseCallback<WbgResponse<VideoChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                            VideoChannelInfo videoChannelInfo = response.data;
                            // A user listed as both guest and audience ends as audience, and the
                            // creator check below overrides both, so the creator role wins.
                            for (Principal guest : videoChannelInfo.guest) {
                                guestIds.add(guest.principalId);
                                if (guest.principalId == currentUserId) {
                                    currentPrincipal = guest;
                                }
                            }
                            for (Principal audience : videoChannelInfo.audience) {
                                audienceIds.add(audience.principalId);
                                if (audience.principalId == currentUserId) {
                                    currentPrincipal = audience;
                                }
                            }
                            creator = videoChannelInfo.creator;
                            if (creator.principalId == currentUserId) {
                                currentPrincipal = creator;
                            }
                            // Taken from the creator entry only, so guests' own start and over
                            // values are never shown.
                            duration = creator.over - creator.start;
                            showChannel();
                            dismissDialog();
                        }

                        @Override
                        public void onError(String code, String errorMsg) {
                            dismissDialog();
                            showToast(errorMsg);
                        }
                    });
        } else {
            PelvaraRestClient.getBuilder(
                    "agora/channel/" + channelId).tag(this).execute(
                    new ResponseCallback<WbgResponse<AudioChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                            // An entry whose createdById equals its own principalId is taken as
                            // the creator; every other entry becomes a guest. If several entries
                            // match, the last one sets creator and duration.
                            for (Principal user : response.data.principals) {
                                if (user.createdById == user.principalId) {
                                    creator = user;
                                    duration = user.over - user.start;
                                } else {
                                    guestIds.add(user.principalId);
                                }
                                // Checked for every entry, so the creator can also be the current
                                // principal.
                                if (user.principalId == currentUserId) {
                                    currentPrincipal = user;
                                }
                            }
                            showChannel();
                            dismissDialog();
                        }

                        @Override
                        public void onError(String code, String errorMsg) {
                            dismissDialog();
                            showToast(errorMsg);
                        }
                    });
        }
    }

    private void showChannel() {
        // Either field can stay null after loading, e.g. when the user is not a participant;
        // showing the empty view avoids dereferencing them below.
        if (creator == null || currentPrincipal == null) {
            setViewState(true, false, false);
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm 发起", Locale.getDefault());
        // Looked up by the creatorId from the launch extra, not by the loaded creator entry, for
        // both the avatar and the name.
        Contact user = ContactManager.getInstance().getContact(creatorId);
        String typeStr;
        if (channelType == 0) {
            typeStr = "音频会议";
            imageView.setImageResource(R.drawable.agora_record_audio_ongoing);
        } else {
            typeStr = "视频会议";
            imageView.setImageResource(R.drawable.agora_record_video_ongoing);
        }
        // creator status 3: the conference is still running
        if (creator.status == 3) {
            setViewState(false, false, true);
            iv_on_avatar.setImageURI(Uri.parse(user.getAvatar() + "-small"));
            tv_on_name.setText(user.getFullName());
            tv_ongoing.setText(String.format(getString(R.string.agora_record_ongoing), typeStr));
            v_waveView.startWaveAnimation();
            // Status 9 on the user's own entry shows the waiting label with the button disabled;
            // any other status allows re-entering.
            setReEnterEnabled(currentPrincipal.status != 9);
        } else {
            setViewState(false, true, false);
            tv_done.setText(String.format(getResources().getString(R.string.agora_conference_done), user.getFullName()));
            tv_create_time.setText(formatter.format(new Date(creator.createdAt)));
            tv_owner.setText(user.getFullName());
            tv_status.setText(String.format(getString(R.string.agora_record_done), typeStr));
            tv_time.setText(AgoraUtils.formatDuration(duration));
            tv_type.setText(typeStr);
            // Five columns per row. The span lookup below gives view type 0 the whole row and
            // every other item one cell.
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
            // The adapter gets the lists by reference; they are not changed after loading, so the
            // grid does not shift.
            final UserDetailAdapter adapter = new UserDetailAdapter(this, channelType, creatorId, guestIds, audienceIds);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    if (type == 0) {
                        return 5;
                    }
                    return 1;
                }
            });
            rv_users.setLayoutManager(layoutManager);
            rv_users.setAdapter(adapter);
        }
    }

    /**
     * Single place that toggles the re-enter button; the rejoin flow disables it while a request
     * or host answer is pending and every exit path re-enables it.
     */
    private void setReEnterEnabled(boolean enabled) {
        if (enabled) {
            tv_reEnter.setText("重新加入会议");
            tv_reEnter.setEnabled(true);
        } else {
            tv_reEnter.setText("等待响应...");
            tv_reEnter.setEnabled(false);
        }
    }

    /**
     * Each call here passes exactly one true flag, so only one of the three panels is visible.
     */
    private void setViewState(boolean empty, boolean conferenceDone, boolean conferenceGoing) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        layout_finish.setVisibility(conferenceDone ? View.VISIBLE : View.GONE);
        layout_going.setVisibility(conferenceGoing ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a new call with the same people after confirmation, leaving out the current user, who
     * is the one calling.
     */
    @OnClick(R.id.tv_create_channel)
    public void reCreate(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新发起会议");
        builder.positiveText("发起会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
                List<Long> users = new ArrayList<>();
                // Example: guests [10, 20], creator 30, current user 20 gives users [10, 30]; the
                // creator is added last unless the caller is the creator.
                for (long id : guestIds) {
                    if (id != currentUserId) {
                        users.add(id);
                    }
                }
                if (creatorId != currentUserId) {
                    users.add(creatorId);
                }
                List<Long> audiences = new ArrayList<>();
                for (long id : audienceIds) {
                    if (id != currentUserId) {
                        audiences.add(id);
                    }
                }
                // Audio records start mode 0 and every other type starts mode 2, matching the
                // broadcast type used when loading.
                if (channelType == 0) {
                    agoraSessionManager.startCallWithUsers(ChannelDetailActivity.this, users,
                            audiences, 0);
                } else {
                    agoraSessionManager.startCallWithUsers(ChannelDetailActivity.this, users,
                            audiences, 2);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Audio channels open the call directly after confirmation; other types go through tryRejoin,
     * which checks role, status and busy state first.
     */
    @OnClick(R.id.tv_re_enter_conference)
    public void reEnter(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新加入会议");
        builder.positiveText("加入会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
                if (channelType == 0) {
                    agoraSessionManager.showIncomingCall(ChannelDetailActivity
                            .this, channelId, channelType);
                } else {
                    tryRejoin();
                    setReEnterEnabled(false);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs on the main thread for each UserChannelInfo posted while registered. Mode 2 offers to
     * open the call now and mode 3 reports a refusal; any other mode is ignored. Every dismiss
     * path re-enables the re-enter button, except accepting, which hands off to showIncomingCall.
     */
    public void onEventMainThread(UserChannelInfo data) {
        if (data.mode == 2) {
            if (data.channelId == currentUserId) {
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content("主持人同意你加入会议");
            builder.positiveText("确定");
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    dialog.dismiss();
                    setReEnterEnabled(true);
                }
            });
            // Accepting opens the call with this screen's own channelId and channelType, not
            // values from the event.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    dialog.dismiss();
                    agoraSessionManager.showIncomingCall(ChannelDetailActivity.this, channelId, channelType);
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    dialog.dismiss();
                    setReEnterEnabled(true);
                }
            });
            builder.show();
        } else if (data.mode == 3) {
            if (data.channelId != currentUserId) {
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content("主持人拒绝你加入会议");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    dialog.dismiss();
                    setReEnterEnabled(true);
                }
            });
            builder.show();
        }
    }

    /**
     * Reached from the re-enter button, which sits on the ongoing panel that showChannel shows
     * only after checking currentPrincipal, so it is non-null here.
     */
    private void tryRejoin() {
        // status 7: removed by the host
        if (currentPrincipal.status == 7) {
            showToast("你已被主持人移除，无法主动申请加入");
            setReEnterEnabled(true);
            return;
        }
        // A guest with status 1, 2, 6 or 8, or an audience member with status 1 or 6, joins
        // directly. Any other status falls through to the server check.
        if (guestIds.contains(currentUserId)) {
            if (currentPrincipal.status == 1 ||
                    currentPrincipal.status == 2 ||
                    currentPrincipal.status == 6 ||
                    currentPrincipal.status == 8) {
                agoraSessionManager.showIncomingCall(this, channelId, channelType);
                setReEnterEnabled(true);
                return;
            }
        } else if (audienceIds.contains(currentUserId)) {
            if (currentPrincipal.status == 1 ||
                    currentPrincipal.status == 6) {
                agoraSessionManager.showIncomingCall(this, channelId, channelType);
                setReEnterEnabled(true);
                return;
            }
        }
        // The progress dialog stays up until the status request answers. The re-enter button stays
        // disabled unless a branch below re-enables it.
        showDialog();
        PelvaraRestClient.getBuilder("agora/status/" + currentUserId).tag(this).execute(new ResponseCallback<WbgResponse<UserStatus>>() {
            @Override
            public void onSuccess(WbgResponse<UserStatus> response) {
                dismissDialog();
                UserStatus data = response.data;
                // Status 3 is treated as the user already being in a channel. If it is this device
                // and this channel, the call reopens; otherwise the busy dialog shows which device
                // holds it.
                if (data.status == 3) {
                    if (TextUtils.equals(data.device, AgoraUtils.getLocalDisplayName()) &&
                            TextUtils.equals(data.channelId, channelId)) {
                        agoraSessionManager.showIncomingCall(ChannelDetailActivity.this, channelId, channelType);
                        setReEnterEnabled(true);
                    } else {
                        AgoraCallManager.showDeviceBusyDialog(ChannelDetailActivity.this, data);
                        setReEnterEnabled(true);
                    }
                } else {
                    // A phone call on the device is checked before an in-app session. Only when
                    // neither is active does the user apply to the host.
                    if (AgoraUtils.isInCall(ChannelDetailActivity.this)) {
                        showToast(R.string.agora_unable_because_of_system_calling);
                        setReEnterEnabled(true);
                    } else if (agoraSessionManager.isInCall()) {
                        showToast(R.string.agora_unable_new_session);
                        setReEnterEnabled(true);
                    } else {
                        applyToBroadcast();
                    }
                }
            }

            @Override
            public void onError(String code, String errorMsg) {
                showToast(errorMsg);
                dismissDialog();
                setReEnterEnabled(true);
            }
        });
    }

    /**
     * Sends a join request for this channel. Success only closes the progress dialog, and the
     * button stays disabled until the host's answer arrives through onEventMainThread.
     */
    private void applyToBroadcast() {
        VideoDataInfo requestData = new VideoDataInfo();
        requestData.channelId = channelId;
        // PUT with a JSON body holding only channelId; the VideoDataResponse is not read.
        PelvaraRestClient.putBuilder("agora/broadcast/apply")
                .tag(this).jsonBody(JsonUtils2.toJsonString(requestData))
                .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataResponse> response) {
                        dismissDialog();
                    }

                    @Override
                    public void onError(String code, String errorMsg) {
                        // On failure the button is re-enabled so the user can apply again.
                        showToast(errorMsg);
                        dismissDialog();
                        setReEnterEnabled(true);
                    }
                });
    }
}
