/*
 * A single shared object runs multi-party Agora audio calls (sessionType 0) and video broadcasts
 * (any other sessionType): it checks whether people are free, creates or joins the server session,
 * enters the RTC channel, keeps a heartbeat going and hangs up. The start and show methods fill
 * the shared state (scene, sessionType, sessionId, self, owner and focus ids). They then pass
 * control along a chain of REST callbacks: status check, unavailable warning, create or invite,
 * fetchChannelAndEnter, enterChannelScreen. Agora engine callbacks and server pushes update
 * guestMap and audienceMap and post EventBus events for the screens to redraw. resetConference
 * tears everything down once hangUpRemote or a refusal finishes.
 */
package com.pelvara.app.oa.agora;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraConfirmContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraInviteActivity;
import com.pelvara.app.oa.agora.activity.AgoraSelectContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.util.FloatingCallNotification;
import com.pelvara.app.oa.agora.util.FloatingWindowManager;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.ChannelTimeEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.MuteEvent;
import com.pelvara.app.oa.agora.event.NetworkQualityEvent;
import com.pelvara.app.oa.agora.event.RtcStatsEvent;
import com.pelvara.app.oa.agora.event.AudioVolumeEvent;
import com.pelvara.app.oa.agora.event.UserChannelInfo;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserLeftEvent;
import com.pelvara.app.oa.agora.event.UserMuteStateEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.event.UserStatusEvent;
import com.pelvara.app.oa.agora.event.UserTimeEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.AudioPushInfo;
import com.pelvara.app.oa.agora.model.HeartbeatInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoCreateRequest;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Headers;

/**
 * 多人音视频通话管理分发
 */
public class AgoraCallManager extends IRtcEngineEventHandler {

    /**
     * Tag passed to Logger by every log line in this class.
     */
    private static final String LOG_TAG = AgoraCallManager.class.getSimpleName();
    /**
     * Set by each entry point from the Activity or Context it receives; joinRtcChannel and
     * startService need it to be non-null.
     */
    private Context appContext;
    /**
     * Non-null only between joinRtcChannel and resetConference; isInCall relies on this, so every
     * local mute, speaker, camera and role call does nothing while it is null.
     */
    private RtcEngine rtcEngine = null;
    /**
     * Holds the callback given to hangUp until hangUpRemote's request finishes; a later hangUp
     * call replaces it.
     */
    private CallCallback callCallback = null;

    /**
     * Cancelled and replaced together with heartbeatTimer in resetConference.
     */
    private Timer timeoutTimer;

    /**
     * Server clock minus SystemClock.elapsedRealtime, taken from the HTTP Date header in
     * fetchChannelAndEnter; adding it to elapsedRealtime gives an estimate of server time in epoch
     * milliseconds, used by the heartbeat, hang-up durations and the two-second join check.
     */
    private long serverTimeOffset;
    /**
     * Runs HeartbeatTask every 15 seconds once startHeartbeat is called.
     */
    private Timer heartbeatTimer;
    /**
     * Channel creation time from the server, exposed through getStartTime.
     */
    private long channelStartTime;
    /**
     * Guests keyed by user id, owner included. Insertion order matters: switchFocus swaps
     * positions inside it, and list getters return values in this order.
     */
    private Map<Long, AgoraUser> guestMap;
    /**
     * Audience members in video broadcasts, keyed by user id; audio calls never put anyone here.
     */
    private Map<Long, AgoraUser> audienceMap;

    // key: sessionId
    private Map<String, Long> talkStartTimes;
    /**
     * Time of the last heartbeat per sessionId, in the same server-time units as talkStartTimes;
     * used for the afterLast values sent by the heartbeat and on hang-up.
     */
    private Map<String, Long> lastActiveTimes;

    private int scene; // 1新建 2中途邀请 3接收邀请 4单人发起
    /**
     * 0 selects the audio endpoints and the audio-only engine setup; every other value takes the
     * broadcast/video branches.
     */
    private int sessionType; // 会话类型
    /**
     * Audio session id or video channel id, depending on sessionType; also used as the Agora
     * channel name in joinRtcChannel.
     */
    private String sessionId;
    /**
     * Holds the callType passed to fetchChannelAndEnter, 1 when this device created the session
     * and 2 when it accepted one.
     */
    private int callState;
    /**
     * Holder class whose static field builds the single instance the first time getInstance
     * touches it.
     */
    private static class InstanceHolder {
        private static final AgoraCallManager INSTANCE = new AgoraCallManager();
    }
    /**
     * Floating call notification created in startService and stopped in stopService.
     */
    private FloatingCallNotification audioHelper;

    /**
     * Main-looper handler; the only thing posted to it is the 30-second owner-leave check in
     * onUserOffline, and removeCallbacksAndMessages(null) on it cancels that check.
     */
    private Handler mainHandler;

    /**
     * Set to 3 by resetState and after a failed accept, to 1 when an invite screen is shown and to
     * 2 when the channel screen opens; showAudioCall and showBroadcast show an invite only when it
     * is 3.
     */
    private int phoneState;

    private long ownerId;
    private long selfId;
    /**
     * Falls back to the owner whenever the focused user leaves guestMap, as applyVideoChannel,
     * syncPrincipals and removeGuest do.
     */
    private long focusId; // 当前高亮用户, 缺省时为自己
    private long previousFocusId;
    /**
     * Snapshot of the user who held focus before the last change, built from the old entry or made
     * fresh from the previous id.
     */
    private AgoraUser focusUser;

    private String appId = "YOUR_AGORA_APP_ID";

    /**
     * Registering with EventBus here lets onEventMainThread(ChannelEndEvent) receive events; the
     * maps and timers are created once and then only cleared or replaced.
     */
    private AgoraCallManager() {
        EventBus.getDefault().register(this);
        timeoutTimer = new Timer();
        heartbeatTimer = new Timer();
        guestMap = new LinkedHashMap<Long, AgoraUser>();
        audienceMap = new LinkedHashMap<Long, AgoraUser>();
        talkStartTimes = new HashMap<>();
        lastActiveTimes = new HashMap<>();

        mainHandler = new Handler(Looper.getMainLooper());
        phoneState = 3;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);

        appId = "YOUR_AGORA_APP_ID";
    }

    /**
     * Every caller shares this one instance, so all call state below is global to the app process.
     */
    public static AgoraCallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Clears per-call state but keeps scene, appContext, serverTimeOffset and the time maps;
     * callers that need a self id must read it from Account again afterwards, because this sets
     * selfId to 0 and focusUser to null.
     */
    private void resetState() {
        phoneState = 3;
        callState = 2;
        sessionType = 0;
        sessionId = null;
        guestMap.clear();
        audienceMap.clear();
        ownerId = 0;
        selfId = 0;
        focusId = 0;
        previousFocusId = 0;
        focusUser = null;
    }

    // 音频通话=================================================================================
    /**
     * 发起通话
     *
     * @param currActivity
     * @param sessionType  会话类型
     */
    public void startAudioCall(final Activity currActivity
            , int sessionType) {
        // Passes no preselected ids, so the contact picker opens with only the current guests
        // greyed out.
        startCallWithUsers(currActivity
                , null
                , null
                , sessionType);
    }

    /**
     * 发起多人通话
     *
     * @param currActivity
     */
    public void startCallWithUsers(final Activity currActivity
            , List<Long> guestIds
            , List<Long> audienceIds
            , int sessionType) {
        startCallWithContacts(currActivity, guestIds, audienceIds, null, sessionType);
    }

    /**
     * 发起多人通话
     *
     * @param currActivity
     */
    public void startCallWithContacts(final Activity currActivity
            , List<Long> guestIds
            , List<Long> audienceIds
            , ArrayList<Contact> contacts
            , int sessionType) {
        // Resets first so that members left from an earlier call don't count against the invite
        // limits checked later.
        resetState();
        appContext = currActivity.getApplicationContext();
        scene = 1;
        this.sessionType = sessionType;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);
        // The starter becomes owner and is put into guestMap, so checkInviteLimit's owner
        // subtraction removes this entry from the count.
        ownerId = selfId;

        if (!guestMap.containsKey(selfId)) {
            guestMap.put(selfId, new AgoraUser(selfId));
        }
        showContactPicker(currActivity, guestIds, audienceIds, contacts);
    }

    /**
     * 与单个用户发起通话
     *
     * @param activity
     * @param userId
     */
    public void startCallWithUser(final Activity activity
            , long userId
            , int sessionType) {
        // Scene 4 skips the contact picker and sends the one id straight into the normal invite
        // checks, with an empty audience list.
        resetState();
        List<Long> ids = new ArrayList<>();
        ids.add(userId);
        appContext = activity.getApplicationContext();
        scene = 4;
        this.sessionType = sessionType;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);
        ownerId = selfId;

        if (!guestMap.containsKey(selfId)) {
            guestMap.put(selfId, new AgoraUser(selfId));
        }
        tryInviteContacts(activity, ids, new ArrayList<Long>());
    }

    /**
     * 通话中邀请
     *
     * @param currActivity
     */
    public void startCurrentCall(final Activity currActivity) {
        // Keeps the current session state without reset, so the picker greys out the existing
        // guests and tryInviteContacts takes the scene 2 path, which skips the local status check.
        scene = 2;
        showContactPicker(currActivity, null, null, null);
    }

    /**
     * 接听来电
     *
     * @param currActivity
     * @param callId
     */
    public void showIncomingCall(Activity currActivity
            , String callId, int sessionType) {

        // Unlike the other entry points this does not call resetState; it sets scene 3 and accepts
        // at once without showing an invite screen.
        appContext = currActivity.getApplicationContext();
        scene = 3;
        sessionId = callId;
        this.sessionType = sessionType;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);
        acceptCall(currActivity);
    }

    /**
     * 选择联系人
     *
     * @param activity
     */
    private void showContactPicker(final Activity activity
            , List<Long> guestIds, List<Long> audienceIds, ArrayList<Contact> contacts) {
        // Audio calls use the shared contact book in multi-select mode, while video uses its own
        // picker; the final flag tells that picker whether this is a new session (scene 1).
        if (sessionType == 0) {
            final ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起音频会议", new ContactBookParam.SelectCallback() {
                @Override
                public boolean onSelect(List<Long> ids, int type) {
                    // The picker's selection goes back through tryInviteContacts, and its boolean
                    // result is returned to the picker.
                    return tryInviteContacts(activity, ids, null);
                }
            });
            if (guestIds != null) {
                param.selectedIds = guestIds;
            }
            if (contacts != null) {
                param.sourceItems = contacts;
            }
            // Current guests are greyed out in the picker; with a fresh call that is just the
            // starter.
            param.selectedGrayIds = AgoraUtils.toList(guestMap.keySet());
            param.bGlobalSearch = false;
            param.bMultiSelect = true;
            ContactBookActivity.runActivity(activity, param);
        } else {
            VideoDataInfo dataInfo = new VideoDataInfo();
            dataInfo.guestIds = guestIds;
            dataInfo.audienceIds = audienceIds;
            AgoraSelectContactActivity.runActivity(activity, dataInfo, scene == 1);
        }
    }

    /**
     * 尝试 通知联系人
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     */
    public boolean tryInviteContacts(final Activity activity
            , List<Long> guestIds, List<Long> audienceIds) {
        // Null lists become empty ones so the limit check and the status calls can call size() and
        // addAll without null checks.
        if (guestIds == null) {
            guestIds = new ArrayList<>();
        }
        if (audienceIds == null) {
            audienceIds = new ArrayList<>();
        }

        // 检查邀请限额
        if (checkInviteLimit(guestIds, audienceIds)) {
            return false;
        }
        // Mid-call invites (scene 2) go straight to the invitee status check; other scenes first
        // ask the server whether this device's user is already busy.
        if (scene == 2) {
            checkInviteeStatus(activity, guestIds, audienceIds);
        } else {
            checkUserStatusThenInvite(activity, guestIds, audienceIds);
        }
        return true;
    }

    /**
     * Returns true, after showing a toast, when the selection must be rejected. Existing guests
     * are counted without the owner, and the owner is excluded from the limits. Example for video:
     * guestMap holds the owner and 3 guests, so guests = 3; picking 3 more gives 6 > 5, and the
     * toast says at most 2 more may be chosen. For audio, 200 new ids with only the owner present
     * gives 200 > 199 and is rejected.
     */
    public boolean checkInviteLimit(List<Long> guestIds, List<Long> audienceIds) {
        int guests = guestMap.size();
        if (guestMap.containsKey(ownerId)) {
            guests--;
        }
        if (sessionType == 0) {
            if (guestIds.size() == 0) {
                AppHelper.showToast("请选择用户发起邀请");
                return true;
            }
            // Rejects a selection made only of the caller, since checkInviteeStatus removes selfId
            // and nothing would be left to invite.
            if (guestIds.size() == 1 && selfId == guestIds.get(0)) {
                AppHelper.showToast("无法只选择自己发起邀请");
                return true;
            }
            if (guestIds.size() + guests > 199) {
                AppHelper.showToast(String.format(Locale.getDefault(), "目前最多支持与%1$d人同时语音通话，本次最多可选%2$d人",
                        199, 199 - guests));
                return true;
            }
        } else {
            if (guestIds.size() + guests > 5) {
                AppHelper.showToast(String.format(Locale.getDefault(), "嘉宾最多可选择%1$d人，本次最多可选%2$d人",
                        5, 5 - guests));
                return true;
            }
            // The audience limit counts every audienceMap entry, as the owner is never added
            // there.
            int audiences = audienceMap.size();
            if (audienceIds.size() + audiences > 94) {
                AppHelper.showToast(String.format(Locale.getDefault(), "观众最多可选择%1$d人，本次最多可选%2$d人",
                        94, 94 - audiences));
                return true;
            }
        }
        return false;
    }

    /**
     * 检查本机状态后进行邀请
     *
     * @param activity
     * @param targetIds
     * @param audienceIds
     */
    private void checkUserStatusThenInvite(final Activity activity
            , final List<Long> targetIds, final List<Long> audienceIds) {

        // Asks the server for the caller's own status on any device before inviting; a failed
        // request only shows the server message.
        PelvaraRestClient.getBuilder("agora/status/" + selfId)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<UserStatus>>() {
                    @Override
                    public void onSuccess(WbgResponse<UserStatus> response) {
                        UserStatus status = response.data;
                        if (handleBusyStatus(status, activity, targetIds, audienceIds)) {
                            return;
                        }
                        checkInviteeStatus(activity, targetIds, audienceIds);
                    }

                    @Override
                    public void onError(String error, String message) {
                        AppHelper.showToast(message);
                    }
                });
    }

    /**
     * Returns true when the invite flow must stop here. Checks run in this order: a system phone
     * call, then a live local RTC engine (offering to hang it up and carry on), then the server
     * status. When accepting an invite (scene 3) status 2 is let through as well as 0; every other
     * scene needs exactly 0.
     */
    private boolean handleBusyStatus(UserStatus status
            , final Activity activity, final List<Long> targetIds
            , final List<Long> audienceIds) {
        // 检查状态
        if (AgoraUtils.isInCall(activity)) {
            AppHelper.showToastRes(R.string.agora_unable_because_of_system_calling);
            return true;
        } else if (isInCall()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false);
            builder.title(R.string.agora_another_device_in_conference);
            builder.content("当前有对话正在进行 是否挂断?");
            builder.positiveText("挂断");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                    // After a successful hang-up the flow moves on to the invitee check with the
                    // same lists, skipping this busy check the second time.
                    hangUp(new CallCallback() {
                        @Override
                        public void onSuccess() {
                            checkInviteeStatus(activity, targetIds, audienceIds);
                        }

                        @Override
                        public void onError(String error) {
                            AppHelper.showToast(error);
                        }
                    });
                }
            });
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
            return true;
        } else {
            if (scene == 3) {
                if (status.status != 0 && status.status != 2) {
                    showDeviceBusyDialog(activity, status);
                    return true;
                }
            } else {
                if (status.status != 0) {
                    showDeviceBusyDialog(activity, status);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static so other screens can show the same dialog; a null device name is shown as an empty
     * string.
     */
    public static void showDeviceBusyDialog(Activity activity, UserStatus status) {
        String device = status.device != null ? status.device : "";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.cancelable(false);
        builder.title(R.string.agora_another_device_in_conference);
        builder.content("你正在通过其他设备" + device + "使用电话会议，请挂断该设备后再发起会议。");
        builder.positiveText("好");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 检查邀请人状态
     *
     * @param activity
     * @param targetIds
     * @param audienceIds
     */
    private void checkInviteeStatus(final Activity activity
            , final List<Long> targetIds, final List<Long> audienceIds) {
        // A set merges guest and audience ids without duplicates, and removing selfId keeps the
        // caller out of the status query.
        AudioDataInfo dataInfo = new AudioDataInfo();
        Set<Long> ids = new HashSet<>();
        ids.addAll(targetIds);
        ids.addAll(audienceIds);
        ids.remove(selfId);
        dataInfo.targetIds = AgoraUtils.toList(ids);
        PelvaraRestClient.postBuilder("agora/status")
                .tag(this)
                .body(JsonUtils2.toJsonString(dataInfo))
                .execute(new ResponseCallback<WbgResponse<List<UserStatus>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<UserStatus>> response) {
                        // Builds the list of users legible for the session: empty for a new
                        // session (scene 1), the current guests and audience for a mid-call invite
                        // (scene 2), and for any other scene it stays the empty list created here.
                        List<Long> currets = new ArrayList<>();
                        if (scene == 1) {
                            // leave empty
                            currets = new ArrayList<>();
                        } else if (scene == 2) {
                            Set<Long> targets = new HashSet<>();
                            targets.addAll(guestMap.keySet());
                            targets.addAll(audienceMap.keySet());
                            currets = AgoraUtils.toList(targets);
                        }
                        List<UserObj> userObjs = new ArrayList<>();
                        List<UserStatus> list = response.data;
                        List<Long> invitedIds = new ArrayList<>(targetIds);
                        List<Long> audIds = new ArrayList<>(audienceIds);
                        // Users whose status is not 0 leave both invite lists and go into the
                        // unavailable list; users with status 0 join the legible list if they are
                        // not already in it.
                        for (UserStatus status : list) {
                            if (status.status != 0) {
                                // The cast to Long makes this remove(Object), which removes by
                                // value; without it the call could be read as removing by index.
                                invitedIds.remove((Long) status.userId);
                                audIds.remove((Long) status.userId);
                                userObjs.add(UserObj.fromUserId(status.userId));
                            } else {
                                if (!currets.contains(status.userId)) {
                                    currets.add(status.userId);
                                }
                            }
                        }
                        showUnavailableWarning(activity, invitedIds, audIds, currets, userObjs);
                    }

                    @Override
                    public void onError(String error, String message) {
                        AppHelper.showToast(message);
                    }
                });
    }

    /**
     * Show unavailable warning if any.
     *
     * @param activity      current activity
     * @param targetIds     invited targetIds
     * @param audienceIds   invited audienceIds
     * @param userObjs      unavailable users
     * @param legibleUsrIds ids of the users in the session
     */
    private void showUnavailableWarning(final Activity activity
            , final List<Long> targetIds
            , final List<Long> audienceIds
            , final List<Long> legibleUsrIds
            , final List<UserObj> userObjs) {
        // With no unavailable users the invite goes out at once; otherwise the user confirms a
        // dialog listing them. Example: two busy users named A and B give the text "有2位邀请对象…"
        // followed by "A、B", with no separator after the last name.
        int size = userObjs.size();
        if (size <= 0) {
            dispatchInvite(activity, targetIds, audienceIds, legibleUsrIds);
        } else {
            String msg = "有" + size + "位邀请对象因在其他电话会议中无法参会，对方离开会议后可再次邀请。\n";
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    msg += userObjs.get(i).getFullName();
                } else {
                    msg += userObjs.get(i).getFullName() + "、";
                }
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title("提示");
            builder.content(msg);
            builder.positiveText("继续");
            builder.negativeText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                    // Continuing needs at least one guest left; audience ids alone are not enough
                    // to send the invite.
                    if (targetIds.size() > 0) {
                        dispatchInvite(activity, targetIds, audienceIds, legibleUsrIds);
                    } else {
                        AppHelper.showToast("已无邀请对象，请重新发起会议");
                    }
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 分发邀请
     *
     * @param activity
     * @param guests
     * @param audiences
     * @param legibleIds
     */
    private void dispatchInvite(Activity activity, List<Long> guests, List<Long> audiences, List<Long> legibleIds) {
        // Scenes 1 and 4 create a new session and scene 2 adds people to the current one; scene 3
        // (accepting) never gets here, and this method does nothing for it.
        if (scene == 1 || scene == 4) {
            createSession(activity, guests, audiences, legibleIds);
        } else if (scene == 2) {
            inviteToSession(activity, guests, audiences, legibleIds);
        }
    }

    private void createSession(final Activity activity
            , List<Long> targetIds, List<Long> audienceIds, List<Long> legibleIds) {
        // Checked again because time may have passed in dialogs since the first check.
        if (AgoraUtils.isInCall(activity)) {
            AppHelper.showToastRes(R.string.agora_unable_because_of_system_calling);
            return;
        }

        if (sessionType == 0) {
            // Long.valueOf makes remove take the value, not an index; the caller is kept out of
            // the targets but added to the legible userIds so the server counts them as a member.
            if (targetIds.contains(selfId)) {
                targetIds.remove(Long.valueOf(selfId));
            }
            if (!legibleIds.contains(selfId)) {
                legibleIds.add(selfId);
            }
            AudioDataInfo dataInfo = new AudioDataInfo();
            dataInfo.action = "0";
            dataInfo.sessionType = sessionType;
            dataInfo.chatId = "";
            dataInfo.chatType = "";
            dataInfo.userIds = legibleIds;
            dataInfo.targetIds = targetIds;
            dataInfo.invitedById = selfId;
            dataInfo.device = AgoraUtils.getLocalDisplayName();

            PelvaraRestClient.postBuilder("agora/create")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            // The created session id comes back as the plain response data and is
                            // entered as caller (callType 1).
                            String channelId = response.data;
                            fetchChannelAndEnter(activity, 1
                                    , sessionType, channelId);
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            VideoCreateRequest videoRequest = new VideoCreateRequest();
            videoRequest.guestIds = targetIds;
            videoRequest.audienceIds = audienceIds;
            videoRequest.device = AgoraUtils.getLocalDisplayName();

            PelvaraRestClient.putBuilder("agora/broadcast/create")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(videoRequest))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            // Video replies carry their own responseCode inside the data; anything
                            // but 200 is treated as a failed create even though the HTTP call
                            // itself succeeded.
                            if (response.data.responseCode == 200) {
                                String channelId = response.data.data.channelId;
                                fetchChannelAndEnter(activity, 1
                                        , sessionType, channelId);
                            } else {
                                AppHelper.showToast("发起错误，请重新发起");
                            }
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    /**
     * 邀请单个用户加入当前会话
     */
    public void inviteAudience(final Activity activity, long uId) {
        // Invites one user as a guest, with an empty audience list and the current guest ids as
        // legible users.
        List<Long> targetIds = new ArrayList<>();
        targetIds.add(uId);
        inviteToSession(activity, targetIds, new ArrayList<Long>(), AgoraUtils.toList(guestMap.keySet()));
    }

    private void inviteToSession(final Activity activity
            , List<Long> guestIds, List<Long> audienceIds, List<Long> legibleIds) {
        if (AgoraUtils.isInCall(activity)) {
            AppHelper.showToastRes(R.string.agora_unable_because_of_system_calling);
            return;
        }

        // Same payload as createSession except action "1" and the current sessionId; on success
        // the targets are marked as pre-joined locally without waiting for a push.
        if (sessionType == 0) {
            if (guestIds.contains(selfId)) {
                guestIds.remove(Long.valueOf(selfId));
            }
            if (!legibleIds.contains(selfId)) {
                legibleIds.add(selfId);
            }
            final AudioDataInfo dataInfo = new AudioDataInfo();
            dataInfo.action = "1";
            dataInfo.sessionId = sessionId;
            dataInfo.sessionType = sessionType;
            dataInfo.chatId = "";
            dataInfo.chatType = "";
            dataInfo.userIds = legibleIds;
            dataInfo.targetIds = guestIds;
            dataInfo.invitedById = selfId;
            dataInfo.device = AgoraUtils.getLocalDisplayName();

            PelvaraRestClient.postBuilder("agora/create")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            onAudioInvited(dataInfo);
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            final VideoCreateRequest videoRequest = new VideoCreateRequest();
            videoRequest.channelId = sessionId;
            videoRequest.guestIds = guestIds;
            videoRequest.audienceIds = audienceIds;

            PelvaraRestClient.putBuilder("agora/broadcast/invite")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(videoRequest))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            // On a 200 result the invited ids are marked pre-joined in their maps
                            // and the picker activity is closed; the audio branch above leaves its
                            // activity open.
                            if (response.data.responseCode == 200) {
                                VideoDataInfo info = new VideoDataInfo();
                                info.guestIds = videoRequest.guestIds;
                                info.audienceIds = videoRequest.audienceIds;
                                onBroadcastInvited(info);
                                activity.finish();
                            } else {
                                AppHelper.showToast("邀请错误，请重新邀请");
                            }
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    /**
     * 拒绝通话
     */
    public void refuseCall(final Activity activity, String sessionId, int sessionType) {
        // Both success and failure reset the conference, post LeaveChannelEvent and close the
        // invite screen, so a refusal always ends the local call state even if the server call
        // fails.
        if (sessionType == 0) {
            AudioDataInfo audioInfo = new AudioDataInfo();
            audioInfo.sessionId = sessionId;
            PelvaraRestClient.putBuilder("agora/refuse")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(audioInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            resetConference();
                            EventBus.getDefault().post(new LeaveChannelEvent());
                            activity.finish();
                        }

                        @Override
                        public void onError(String error, String message) {
                            resetConference();
                            EventBus.getDefault().post(new LeaveChannelEvent());
                            activity.finish();
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            VideoDataInfo videoInfo = new VideoDataInfo();
            videoInfo.channelId = sessionId;
            PelvaraRestClient.putBuilder("agora/broadcast/refuse")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(videoInfo))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            resetConference();
                            EventBus.getDefault().post(new LeaveChannelEvent());
                            activity.finish();
                        }

                        @Override
                        public void onError(String error, String message) {
                            resetConference();
                            EventBus.getDefault().post(new LeaveChannelEvent());
                            activity.finish();
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    /**
     * On success the call is entered as callee (callType 2) with the stored sessionId; on failure
     * phoneState goes back to 3 so a later invite can still be shown.
     */
    private void acceptCall(final Activity activity) {
        if (sessionType == 0) {
            AudioDataInfo audioInfo = new AudioDataInfo();
            audioInfo.sessionId = sessionId;
            audioInfo.device = AgoraUtils.getLocalDisplayName();
            PelvaraRestClient.putBuilder("agora/accept")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(audioInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            fetchChannelAndEnter(activity, 2
                                    , sessionType, sessionId);
                        }

                        @Override
                        public void onError(String error, String message) {
                            setPhoneState(3);
                            activity.finish();
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            VideoDataInfo videoInfo = new VideoDataInfo();
            videoInfo.channelId = sessionId;
            PelvaraRestClient.putBuilder("agora/broadcast/accept")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(videoInfo))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            fetchChannelAndEnter(activity, 2
                                    , sessionType, sessionId);
                        }

                        @Override
                        public void onError(String error, String message) {
                            setPhoneState(3);
                            activity.finish();
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    // pushAudioInvite -> AudioDataInfo
    public void showAudioCall(Context context, AudioDataInfo info) {
        // Runs for an audio invite push: it resets state, stores the session and shows the invite
        // screen only when this user is among the targets.
        resetState();
        appContext = context.getApplicationContext();
        scene = 3;
        this.sessionType = 0;
        sessionId = info.sessionId;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);

        // PhoneStatusService starts before the invite activity, and phoneState moves to 1 while
        // the invite is shown.
        if (info.targetIds.contains(selfId) && phoneState == 3) {
            setPhoneState(1);
            PhoneStatusService.start(context);
            AgoraInviteActivity.runActivity(context, info);
        }
    }

    // pushVideoInvite -> VideoInfo
    public void showBroadcast(Context context, VideoDataInfo info) {
        // Runs for a video invite push; the user may be listed as a guest or as audience, and
        // either list may be null.
        resetState();
        appContext = context.getApplicationContext();
        scene = 3;
        sessionType = 2;
        sessionId = info.channelId;

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);

        if ((info.guestIds != null && info.guestIds.contains(selfId)
                || (info.audienceIds != null && info.audienceIds.contains(selfId)))
                && phoneState == 3) {
            setPhoneState(1);
            PhoneStatusService.start(context);
            AgoraInviteActivity.runActivity(context, info);
        }
    }

    /**
     * 加入频道 进入音视频会议
     *
     * @param context
     * @param callType 通话类型 (1 发起 2 接受)
     * @param channelId
     */
    private void fetchChannelAndEnter(final Context context
            , int callType, int sessionType, String channelId) {
        // Re-reads the self id and focus because earlier steps may have called resetState, which
        // sets them to 0.
        appContext = context.getApplicationContext();

        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        focusId = selfId;
        previousFocusId = focusId;
        focusUser = new AgoraUser(previousFocusId);

        this.callState = callType;
        this.sessionType = sessionType;
        sessionId = channelId;
        if (sessionType == 0) {
            PelvaraRestClient.getBuilder("agora/channel/" + channelId)
                    .tag(this)
                    .execute(new ResponseCallback<WbgResponse<AudioChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                            AudioChannelInfo channelInfo = response.data;
                            // The join screen that started this (invite or picker) is closed only
                            // when the channel data allows entry; if applyAudioChannel returns
                            // false the state has already been reset.
                            if (applyAudioChannel(channelInfo)) {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                                enterChannelScreen();
                            }
                        }

                        @Override
                        public void onResponseHeaders(Headers headers) {
                            // Parses the server's Date header with the Date(String) constructor
                            // and stores server time minus elapsedRealtime. Example: header time
                            // 1,000,000,000 ms and elapsedRealtime 40,000 ms give an offset of
                            // 999,960,000, so later elapsedRealtime + offset approximates server
                            // time.
                            String dataStr = headers.get("Date");
                            Date date = new Date(dataStr);
                            serverTimeOffset = date.getTime() - SystemClock.elapsedRealtime();
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            PelvaraRestClient.getBuilder("agora/broadcast/" + channelId)
                    .tag(this)
                    .execute(new ResponseCallback<WbgResponse<VideoChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                            VideoChannelInfo channelInfo = response.data;
                            if (applyVideoChannel(channelInfo)) {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                                enterChannelScreen();
                            }
                        }

                        @Override
                        public void onResponseHeaders(Headers headers) {
                            String dataStr = headers.get("Date");
                            Date date = new Date(dataStr);
                            serverTimeOffset = date.getTime() - SystemClock.elapsedRealtime();
                        }

                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    // 返回true时即将进入会议界面
    private boolean applyAudioChannel(AudioChannelInfo info) {
        // Owner and start time come from the channel record; audio members all go into guestMap,
        // which is not cleared first.
        ownerId = info.channel.createdById;
        channelStartTime = info.channel.createdAt;
        boolean canEnter = applyPrincipals(info.principals, guestMap, false);
        return canEnter;
    }

    // 返回true时即将进入会议界面
    private boolean applyVideoChannel(VideoChannelInfo info) {
        // Rebuilds both maps from scratch. The creator is added as a guest if the guest status
        // check passes, then the guest and audience lists follow; if the caller is not a guest
        // (for example an audience member), focus moves to the owner and the caller's entry is
        // kept as focusUser.
        boolean canEnter = true;
        ownerId = info.broadcastInfo.createdById;
        channelStartTime = info.broadcastInfo.createdAt;
        Principal owner = info.creator;
        guestMap.clear();
        audienceMap.clear();
        addPrincipal(owner, guestMap, true);
        if (applyPrincipals(info.guest, guestMap, true)
                && applyPrincipals(info.audience, audienceMap, false)) {

            if (!guestMap.containsKey(focusId)) {
                previousFocusId = focusId;
                if (audienceMap.containsKey(focusId)) {
                    focusUser = audienceMap.get(focusId).build();
                } else {
                    focusUser = new AgoraUser(previousFocusId);
                }
                focusId = ownerId;
            }
        } else {
            canEnter = false;
        }
        return canEnter;
    }

    // 返回true时即将进入会议界面
    private boolean applyPrincipals(List<Principal> principals
            , Map<Long, AgoraUser> userMap, boolean isGuest) {
        // If the caller appears with status 7 or 5, all state is reset and false stops entry;
        // principals listed before the caller have already been added by then.
        for (Principal p : principals) {
            if (p.principalId == selfId
                    && (p.status == 7 || p.status == 5)) {
                resetState();
                return false;
            }
            addPrincipal(p, userMap, isGuest);
        }
        return true;
    }

    private void addPrincipal(Principal p, Map<Long, AgoraUser> userMap
            , boolean isGuest) {
        // The status test depends on the role, so a principal is stored only if AgoraUser counts
        // that status as in-channel for the given map; new entries start with video marked muted.
        if (isGuest ? AgoraUser.isGuestInChannel(p.status)
                : AgoraUser.isAudienceInChannel(p.status)) {
            AgoraUser user = new AgoraUser(p.principalId, p.status);
            user.setJoinTime(p.start);
            user.setMuteVideo(true);
            userMap.put(p.principalId, user);
        }
    }

    /**
     * 进入会议界面
     */
    private void enterChannelScreen() {
        // phoneState 2 is set before the service and activity start; sessionType 0 opens the audio
        // screen, any other value the video screen.
        this.setPhoneState(2);
        PhoneStatusService.start(appContext);
        if (sessionType == 0) {
            AgoraAudioChannelActivity.runActivity(appContext);
        } else {
            AgoraVideoChannelActivity.runActivity(appContext);
        }
    }

    /**
     * 创建引擎并加入频道
     *
     * @return joinChannel 的返回值, 未创建引擎时为 -1
     */
    public int joinRtcChannel() {
        // Needs appContext from an earlier entry point and returns -1 without it. For video, the
        // role (1 for owner or guest, 2 otherwise) is decided from guestMap, so the channel data
        // must be applied first. The long self id is narrowed to int for the Agora uid.
        int code = -1;
        if (appContext != null) {
            rtcEngine = RtcEngine.create(appContext, appId, this);
            if (rtcEngine != null) {
                rtcEngine.setPreferHeadset(true);
                // 每 500 毫秒测试一次回路音量的相对大小，并触发 onAudioVolumeIndication 回调
                rtcEngine.enableAudioVolumeIndication(500, 3, false);
                // Audio sessions switch video off entirely; broadcasts enable video and
                // dual-stream mode so receivers can take a lower-quality stream.
                if (sessionType == 0) {
                    rtcEngine.disableVideo();
                } else {
                    rtcEngine.setChannelProfile(1);
                    rtcEngine.enableVideo();
                    rtcEngine.setVideoProfile(30, true);
                    if (isOwner(selfId) || isGuest(selfId)) {
                        rtcEngine.setClientRole(1, "");
                    } else {
                        rtcEngine.setClientRole(2, "");
                    }
                    rtcEngine.enableDualStreamMode(true);
                }
                code = rtcEngine.joinChannel(appId, sessionId, "", (int) selfId);
            }
        }
        return code;
    }

    /**
     * Records the start and last-active time for the current session and then sends a heartbeat at
     * once and every 15 seconds after. onUserJoined and hangUpRemote read these entries, so this
     * must run once the session id is set.
     */
    public void startHeartbeat() {
        Logger.log(LOG_TAG, "runMessageService");
        long t0 = SystemClock.elapsedRealtime() + serverTimeOffset;
        talkStartTimes.put(sessionId, t0);
        lastActiveTimes.put(sessionId, t0);
        heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(), 0, 15000L);
    }

    /**
     * Each run sends one heartbeat over MQTT and then moves lastActiveTimes forward to this run's
     * time.
     */
    private class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            long t1 = SystemClock.elapsedRealtime() + serverTimeOffset;
            HeartbeatInfo.HeartbeatContent content = new HeartbeatInfo.HeartbeatContent();
            content.tenantId = StringUtils.toLong(Account.getInstance().getOrganizationId());
            content.userId = StringUtils.toLong(Account.getInstance().getUserId());
            if (sessionType == 0) {
                content.type = "1";
            } else {
                content.type = "2";
            }
            content.sessionId = sessionId;
            content.device = AgoraUtils.getLocalDisplayName();
            content.uuid = UUID.randomUUID().toString();
            content.millis = t1;
            // Seconds since the previous heartbeat, rounded and capped at 15. Example: 15,400 ms
            // becomes 15.4, which rounds to 15; a delayed run after 22,000 ms still reports 15. A
            // missing entry gives 0.
            long diff = lastActiveTimes.get(sessionId) == null ? 0
                    : Math.round(((float) (t1 - lastActiveTimes.get(sessionId))) / 1000);
            content.afterLast = Math.min(diff, 15);
            HeartbeatInfo info = new HeartbeatInfo();
            // The action name carries the uid from SettingsStore, and the message goes to the
            // "messages/tunnel" topic.
            info.action = "agora.scale_" + SettingsStore.getInstance().getUid();
            info.content = content;

            MQTTAction.getMQTTActionInstance().sendAgoraMessage("messages/tunnel", JsonUtils2.toJsonString(info));
            lastActiveTimes.put(sessionId, t1);
        }
    }

    // ======================================================================
    /**
     * 重置会议数据(清空未释放资源)
     */
    private synchronized void resetConference() {
        // Stops the phone service, cancels the pending owner-leave check, drops the engine
        // reference so isInCall turns false, and clears state. It also unregisters this object
        // from EventBus.
        Logger.log(LOG_TAG, "resetConferenceData");
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        if (PhoneStatusService.getInstance() != null) {
            PhoneStatusService.getInstance().stop();
        }

        mainHandler.removeCallbacksAndMessages(null);
        rtcEngine = null;

        // A cancelled java.util.Timer cannot schedule again, so each timer is replaced with a new
        // one for the next call.
        heartbeatTimer.cancel();
        heartbeatTimer = new Timer();

        timeoutTimer.cancel();
        timeoutTimer = new Timer();

        resetState();
    }

    // 通话操作
    public void muteLocalAudio(boolean muted) {
        // All of these local controls do nothing unless an engine exists, that is between
        // joinRtcChannel and resetConference.
        if (isInCall()) {
            getRtcEngine().muteLocalAudioStream(muted);
        }
    }

    public void muteLocalVideo(boolean muted) {
        if (isInCall()) {
            getRtcEngine().muteLocalVideoStream(muted);
        }
    }

    public void setSpeakerphone(boolean enable) {
        if (isInCall()) {
            getRtcEngine().setEnableSpeakerphone(enable);
        }
    }

    public void switchCamera() {
        if (isInCall()) {
            getRtcEngine().switchCamera();
        }
    }

    /**
     * Agora role 1 is broadcaster and 2 is audience, matching the role choice in joinRtcChannel.
     */
    public void setBroadcastRole(boolean isBroadcaster) {
        if (isInCall()) {
            if (isBroadcaster) {
                getRtcEngine().setClientRole(1, "");
            } else {
                getRtcEngine().setClientRole(2, "");
            }
        }
    }

    // ======================================================================
    public synchronized void onAudioInvited(AudioDataInfo dataInfo) {
        // Marks each invited target as pre-joined in guestMap (status 1, time 60) and tells the
        // screens; an empty or missing target list does nothing.
        Logger.log(LOG_TAG, "onUserPreJoined " + dataInfo);
        List<Long> userIds = dataInfo.targetIds;
        if (userIds == null || userIds.size() == 0) {
            // skip
            return;
        }
        for (long id : userIds) {
            markUserPreJoined(guestMap, id);
        }
        EventBus.getDefault().post(new UserPreJoinEvent(userIds));
    }

    /**
     * Guest and audience ids go into their own maps; both lists must be non-null here, as the
     * loops do not check for null.
     */
    public synchronized void onBroadcastInvited(VideoDataInfo dataInfo) {
        Logger.log(LOG_TAG, "onUserPreJoined " + dataInfo);

        List<Long> guestIds = dataInfo.guestIds;
        List<Long> audienceIds = dataInfo.audienceIds;

        for (long id : guestIds) {
            markUserPreJoined(guestMap, id);
        }
        for (long id : audienceIds) {
            markUserPreJoined(audienceMap, id);
        }
        EventBus.getDefault().post(new UserPreJoinEvent(guestIds, audienceIds));
    }

    // 是否嘉宾
    public synchronized void preApplyUser(final long uId, boolean isGuest) {
        Logger.log(LOG_TAG, "onUserPreApplied " + uId + " " + isGuest);
        if (isGuest) {
            markUserPreJoined(guestMap, uId);
        } else {
            markUserPreJoined(audienceMap, uId);
        }
        EventBus.getDefault().post(new UserChannelInfo(uId, 4));
    }

    /**
     * The user id was assigned when use joined the channel.<br>
     * Callback for a new user joining current channel.<br>
     * Triggered by receiving first packet. This api is used for multiple streams.
     *
     * @param uid     The remote video stream id
     * @param elapsed The time elapsed from the beginning of this call till the SDK receives packet.
     */
    @Override
    public synchronized void onUserJoined(int uid, int elapsed) {
        // If the owner comes back, the pending 30-second owner-leave check from onUserOffline is
        // cancelled.
        Logger.log(LOG_TAG, "onUserJoined uid:" + uid + " elapsed:" + elapsed);
        if (ownerId == (long) uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // 通话开始两秒后才标记加入
        long current = SystemClock.elapsedRealtime();
        // Reads the talk start time recorded by startHeartbeat, so startHeartbeat must run before
        // remote users can join. Users reported within the first 2000 ms keep the state loaded
        // from the channel data. Example: 1,500 ms after start the user is not re-marked; at 2,500
        // ms they are marked joined.
        long elapsedTime = current + serverTimeOffset - talkStartTimes.get(sessionId);
        if (elapsedTime > 2000) {
            Logger.log(LOG_TAG, "onUserJoined success " + uid);
            markUserJoined(uid);
        }
    }

    /**
     * Both branches leave the user with status 1 and time 60, creating the entry if it is missing.
     */
    private void markUserPreJoined(Map<Long, AgoraUser> userMap, long uid) {
        AgoraUser user = userMap.get(uid);
        if (user != null) {
            user.setStatus(1);
            user.setTime(60);
        } else {
            user = new AgoraUser(uid);
            user.setStatus(1);
            user.setTime(60);
            userMap.put(uid, user);
        }
    }

    /**
     * Always works on guestMap and adds a missing user there with status 3 and the current
     * wall-clock join time; UserJoinedEvent is posted in every case.
     */
    private void markUserJoined(long uId) {
        AgoraUser user = guestMap.get(uId);
        if (user != null) {
            user.setStatus(3);
            user.setJoinTime(System.currentTimeMillis());
        } else {
            user = new AgoraUser(uId);
            user.setStatus(3);
            user.setJoinTime(System.currentTimeMillis());
            guestMap.put(uId, user);
        }
        EventBus.getDefault().post(new UserJoinedEvent(uId));
    }

    /**
     * Updates an existing guest entry first, otherwise an existing audience entry; it never
     * creates one, yet still posts UserJoinedEvent.
     */
    private void markUserJoinedAny(long uId) {
        AgoraUser guest = guestMap.get(uId);
        AgoraUser audience = audienceMap.get(uId);
        if (guest != null) {
            guest.setStatus(3);
            guest.setJoinTime(System.currentTimeMillis());
        } else if (audience != null) {
            audience.setStatus(3);
            audience.setJoinTime(System.currentTimeMillis());
        }
        EventBus.getDefault().post(new UserJoinedEvent(uId));
    }

    // ===============================================================================
    // ==================================  退出操作
    // ===============================================================================
    /**
     * 本地用户加入频道成功
     *
     * @param channel The channel name
     * @param uid     The user id
     * @param elapsed The time elapsed from the beginning of this call till the SDK receives packet.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Agora reports the local uid here; the caller's own entry is marked joined, and an owner
        // rejoining cancels the owner-leave check.
        Logger.log(LOG_TAG, "onJoinChannelSuccess uid:" + uid + " channel:" + channel + " elapsed:" + elapsed);
        if (ownerId == (long) uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        markUserJoinedAny(uid);
    }

    /**
     * 重新加入频道成功
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.log(LOG_TAG, "onRejoinChannelSuccess uid:" + uid + " channel:" + channel + " elapsed:" + elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        Logger.log(LOG_TAG, "onLeaveChannel");
        // Leaving the engine channel is the first half of hangUp; the server is told about the
        // hang-up only after the SDK confirms the leave.
        hangUpRemote();
    }

    /**
     * 挂断当前会话
     *
     * @param callback - 挂断请求结束后的回调, 可为空
     */
    public void hangUp(CallCallback callback) {
        // The callback is stored in a field because the result arrives later, in hangUpRemote's
        // request callbacks.
        this.callCallback = callback;
        mainHandler.removeCallbacksAndMessages(null);
        // 在通话中则先离开频道, 离开后在 onLeaveChannel 中挂断远端
        if (isInCall()) {
            getRtcEngine().leaveChannel();
        } else {
            hangUpRemote();
        }
    }

    /**
     * Sends talk time and time since the last heartbeat in whole seconds, or 0 for both if no
     * heartbeat was started. The long division truncates before rounding: 15,999 ms gives 15. The
     * conference is reset whether the request succeeds or fails, after the callback runs.
     */
    private void hangUpRemote() {
        long t1 = SystemClock.elapsedRealtime() + serverTimeOffset;
        if (sessionType == 0) {
            AudioDataInfo dataInfo = new AudioDataInfo();

            if (talkStartTimes.get(sessionId) == null
                    || lastActiveTimes.get(sessionId) == null) {
                dataInfo.talkTime = 0L;
                dataInfo.afterLast = 0L;
            } else {
                dataInfo.talkTime = (long) Math.round((t1 - talkStartTimes.get(sessionId)) / 1000L);
                dataInfo.afterLast = (long) Math.round((t1 - lastActiveTimes.get(sessionId)) / 1000L);
            }
            dataInfo.sessionId = sessionId;
            PelvaraRestClient.putBuilder("agora/hangout")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            if (callCallback != null) {
                                callCallback.onSuccess();
                            }
                            resetConference();
                        }

                        @Override
                        public void onError(String error, String message) {
                            if (callCallback != null) {
                                callCallback.onError(message);
                            }
                            resetConference();
                        }
                    });
        } else {
            VideoDataInfo dataInfo = new VideoDataInfo();

            if (talkStartTimes.get(sessionId) == null
                    || lastActiveTimes.get(sessionId) == null) {
                dataInfo.talkTime = 0L;
                dataInfo.afterLast = 0L;
            } else {
                dataInfo.talkTime = (long) Math.round((t1 - talkStartTimes.get(sessionId)) / 1000L);
                dataInfo.afterLast = (long) Math.round((t1 - lastActiveTimes.get(sessionId)) / 1000L);
            }
            dataInfo.channelId = sessionId;
            PelvaraRestClient.putBuilder("agora/broadcast/hangout")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            if (callCallback != null) {
                                callCallback.onSuccess();
                            }
                            resetConference();
                        }

                        @Override
                        public void onError(String error, String message) {
                            if (callCallback != null) {
                                callCallback.onError(message);
                            }
                            resetConference();
                        }
                    });
        }
    }

    /**
     * Occurs when a remote user (Communication)/host (Live Broadcast) leaves a channel.
     *
     * @param uid    ID of the user or host who leaves a channel or goes offline.
     * @param reason Reason why the user goes offline:
     *               USER_OFFLINE_QUIT = 0: The user left the current channel.
     *               USER_OFFLINE_DROPPED = 1: The user dropped offline.
     *               USER_OFFLINE_BECOME_AUDIENCE = 2: (Live broadcast only.) The client role switched from the host to the audience.
     */
    @Override
    public synchronized void onUserOffline(int uid, int reason) {
        Logger.log(LOG_TAG, "onUserOffline " + uid + "  reason: " + reason);

        // For the owner, a 30-second check is scheduled instead of removing them. It is cancelled
        // if the owner rejoins (onUserJoined, onJoinChannelSuccess) or hangs up
        // (onBroadcastHangout), and otherwise posts the owner-leave event.
        if (ownerId == (long) uid) {
            // 等待30s 主持人仍未回来时通知主持人离开
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPushOwnerLeave(ownerId);
                }
            }, 30000);
        } else {
            // Audio removes the user. In video, reason 0 (user quit) removes them from both maps,
            // while other reasons only set guest status 6 so the entry stays. UserRemoveEvent with
            // code 3 is posted for any non-owner.
            if (sessionType == 0) {
                removeGuest(uid);
            } else {
                if (reason == 0) {
                    // 嘉宾挂断
                    removeGuest(uid);
                    // 观众挂断
                    removeAudience(uid);
                } else {
                    AgoraUser guest = guestMap.get((long) uid);
                    if (guest != null) {
                        guest.setStatus(6);
                    }
                }
            }
            EventBus.getDefault().post(new UserRemoveEvent(uid, 3, false));
        }
    }

    /**
     * 会议数据
     */
    @Override
    public void onRtcStats(RtcStats stats) {
        Logger.log(LOG_TAG, "onRtcStats txBytes:" + stats.txBytes
                + " rxBytes:" + stats.rxBytes
                + " txKBitRate:" + stats.txKBitRate
                + " rxKBitRate:" + stats.rxKBitRate
                + " cpuTotalUsage:" + stats.cpuTotalUsage
                + " cpuAppUsage:" + stats.cpuAppUsage);
        EventBus.getDefault().post(new RtcStatsEvent(stats));
    }

    /**
     * 网络质量
     *
     * @param uid
     * @param txQuality
     * @param rxQuality
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        Logger.log(LOG_TAG, "onNetworkQuality uid:" + uid
                + " txQuality:" + txQuality
                + " rxQuality:" + rxQuality);
        // Only the receive quality is forwarded, tagged with kind 1; onAudioQuality uses kind 2
        // for the same event.
        EventBus.getDefault().post(new NetworkQualityEvent(1, uid, rxQuality));
    }

    /**
     * Reports the transport-layer statistics of each remote audio stream.
     *
     * @param uid
     * @param quality
     * @param delay
     * @param lost
     */
    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        Logger.log(LOG_TAG, "onAudioQuality uid:" + uid
                + " quality:" + quality
                + " delay:" + delay
                + " lost:" + lost);
        EventBus.getDefault().post(new NetworkQualityEvent(2, uid, quality));
    }

    /**
     * 发送者的语音大小
     *
     * @param speakers
     * @param totalVolume
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (AudioVolumeInfo volumeInfo : speakers) {
            // Agora reports the local speaker with uid 0, so it is mapped to selfId before the
            // guest entry's volume is updated; audience entries are not updated.
            long uid = volumeInfo.uid == 0 ? selfId : volumeInfo.uid;
            AgoraUser user = guestMap.get(uid);
            if (user != null) {
                user.setVolume(volumeInfo.volume);
            }
            sb.append("uid:");
            sb.append(uid);
            sb.append(" volume:");
            sb.append(volumeInfo.volume);
            sb.append(", ");
        }
        sb.append("]");
        Logger.log(LOG_TAG, "onAudioVolumeIndication totalVolume:" + totalVolume + " speakers:" + sb.toString());
        EventBus.getDefault().post(new AudioVolumeEvent(speakers, totalVolume));
    }

    /**
     * Occurs when the first remote video frame is received and decoded.
     *
     * @param uid     User ID of the remote user sending the video stream.
     * @param width   Width (pixels) of the video stream.
     * @param height  Height (pixels) of the video stream.
     * @param elapsed Time elapsed (ms) from the local user calling joinChannel until the SDK triggers this callback.
     */
    @Override
    public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Logger.log(LOG_TAG, "onFirstRemoteVideoDecoded uid:" + uid
                + " width:" + width
                + " height:" + height
                + " elapsed:" + elapsed);
        EventBus.getDefault().post(new UserStatusEvent(uid, width, height));
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        Logger.log(LOG_TAG, "onUserMuteAudio uid:" + uid + " muted:" + muted);
        // Only guest entries track mute flags; the event is posted even for uids not in guestMap.
        AgoraUser user = guestMap.get((long) uid);
        if (user != null) {
            user.setMuteAudio(muted);
        }
        EventBus.getDefault().post(new UserMuteStateEvent(uid));
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        Logger.log(LOG_TAG, "onUserMuteVideo uid:" + uid + " muted:" + muted);
        AgoraUser user = guestMap.get((long) uid);
        if (user != null) {
            user.setMuteVideo(muted);
        }
        EventBus.getDefault().post(new UserLeftEvent(uid));
    }

    /**
     * 收到推送
     */
    // 音视频操作
    public void onBroadcastAccepted(VideoDataInfo dataInfo) {
        // A server push that a user accepted; their existing guest or audience entry becomes
        // joined.
        long uId = dataInfo.principalId;
        Logger.log(LOG_TAG, "pushUserAccept " + uId);
        markUserJoinedAny(uId);
    }

    public void onAudioRefused(AudioPushInfo pushInfo) {
        long uId = pushInfo.principalId;
        Logger.log(LOG_TAG, "pushUserRefuse " + uId);
        // Audio refusal removes the guest, which may also move focus, and posts code 2.
        removeGuest(uId);
        EventBus.getDefault().post(new UserRemoveEvent(uId, 2, false));
    }

    public void onBroadcastRefused(VideoDataInfo dataInfo) {
        long uId = dataInfo.principalId;
        Logger.log(LOG_TAG, "pushUserRefuse " + uId);

        // A guest who refuses stays in guestMap with status 2, while an audience member is
        // removed; the extra true flag on the audience event marks that case.
        if (guestMap.containsKey(uId)) {
            AgoraUser user = guestMap.get(uId);
            user.setStatus(2);
            EventBus.getDefault().post(new UserRemoveEvent(uId, 2, false));
        } else if (audienceMap.containsKey(uId)) {
            removeAudience(uId);
            EventBus.getDefault().post(new UserRemoveEvent(uId, 2, false, true));
        }
    }

    public void onAudioKickedOut(AudioDataInfo info) {
        List<Long> targetIds = info.targetIds;
        Logger.log(LOG_TAG, "pushUserKickOut " + targetIds);
        if (targetIds == null || targetIds.size() == 0) {
            // 防止空数据误操作
            return;
        }
        // If the caller is among those kicked, only the event with the self flag is posted and the
        // maps are left as they are; otherwise the targets are removed from guestMap.
        if (targetIds.contains(selfId)) {
            // 踢去自己
            EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, true));
        } else {
            removeGuests(targetIds);
            EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, false));
        }
    }

    public void onBroadcastKickedOut(VideoDataInfo dataInfo) {
        List<Long> targetIds = dataInfo.targetIds;
        Logger.log(LOG_TAG, "pushUserKickOut " + targetIds);
        if (targetIds == null || targetIds.size() == 0) {
            // 防止空数据误操作
            return;
        }
        // Same as the audio variant but also clears the targets from audienceMap.
        if (targetIds.contains(selfId)) {
            // 踢去自己
            EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, true));
        } else {
            removeGuests(targetIds);
            removeAudiences(targetIds);
            EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, false));
        }
    }

    public void onBalanceUsedUp() {
        Logger.log(LOG_TAG, "pushUserArrears");
        // 用户欠费
        removeGuest(selfId);
        removeAudience(selfId);
        EventBus.getDefault().post(new UserRemoveEvent(selfId, 12, true));
    }

    /**
     * 会议主持人挂断会议
     */
    public void onAudioHangout(long uId) {
        Logger.log(LOG_TAG, "pushOwnerHangout");
        // 会议主持人挂断会议
        EventBus.getDefault().post(new UserRemoveEvent(uId, 4, true));
    }

    public void onPushOwnerLeave(long uId) {
        Logger.log(LOG_TAG, "pushOwnerHangout");
        EventBus.getDefault().post(new UserRemoveEvent(uId, 13, true));
    }

    /**
     * 用户挂断会议
     */
    public void onBroadcastHangout(VideoDataInfo dataInfo) {
        long uId = dataInfo.principalId;
        Logger.log(LOG_TAG, "pushUserHangout " + uId);
        // An owner hang-up cancels the pending owner-leave check and ends the call for everyone;
        // any other user goes through onUserOffline with reason 0, removing them from both maps.
        if (uId == ownerId) {
            mainHandler.removeCallbacksAndMessages(null);
            onAudioHangout(uId);
        } else {
            onUserOffline((int) uId, 0);
        }
    }

    public void onAudioTimeout(List<Long> targetIds) {
        Logger.log(LOG_TAG, "pushUserTimeOut " + targetIds);
        if (targetIds == null || targetIds.size() == 0) {
            // 防止空数据误操作
            return;
        }
        // Timed-out users leave guestMap; the event's flag is true when the caller is among them.
        removeGuests(targetIds);
        EventBus.getDefault().post(new UserRemoveEvent(targetIds, 6
                , targetIds.contains(selfId)));
    }

    public void onPermitted() {
        Logger.log(LOG_TAG, "pushUserPermitted");
        // Reloads the profile, stores it in Account and posts whether Agora use is now enabled; a
        // failed request is not handled here.
        PelvaraRestClient.getBuilder("auth/profile")
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<Profile>>() {
                    @Override
                    public void onSuccess(WbgResponse<Profile> response) {
                        if (response.data != null) {
                            Profile profile = response.data;
                            Account.getInstance().update(profile);
                            EventBus.getDefault().post(new MuteEvent(profile.isAgoraEnabled()));
                        }
                    }
                });
    }

    public void onBroadcastApply(VideoDataInfo info) {
        long uId = info.principalId;
        Logger.log(LOG_TAG, "pushApply " + uId);
        EventBus.getDefault().post(new UserChannelInfo(uId, 0));
    }

    public void onApplyRefused(VideoDataInfo info) {
        long uId = info.principalId;
        Logger.log(LOG_TAG, "pushApplyRefuse " + uId);
        EventBus.getDefault().post(new UserChannelInfo(uId, 3));
    }

    /**
     * Forwards the channel creator id with code 2.
     */
    public void onBroadcastDispatch(VideoDataInfo dataInfo) {
        Logger.log(LOG_TAG, "pushDispatch");
        EventBus.getDefault().post(new UserChannelInfo(dataInfo.channelCreator, 2));
    }

    public void onHandUp(VideoDataInfo info) {
        long uId = info.principalId;
        Logger.log(LOG_TAG, "pushUserHandUp " + uId);
        AgoraUser user = audienceMap.get(uId);
        // A hand change is applied only if the user is in audienceMap and either it is the
        // caller's own hand or the caller owns the session.
        if (user != null && (uId == selfId || selfId == ownerId)) {
            user.setHandUp(true);
            EventBus.getDefault().post(new UserTimeEvent(uId, 0));
        }
    }

    public void onHandDown(VideoDataInfo dataInfo, boolean selfHandDown) {
        long uId = dataInfo.principalId;
        Logger.log(LOG_TAG, "pushUserHandDown " + uId);
        AgoraUser user = audienceMap.get(uId);
        if (user != null && (uId == selfId || selfId == ownerId)) {
            user.setHandUp(false);
            // Code 2 marks a hand lowered by the user, code 1 one lowered by someone else.
            if (selfHandDown) {
                EventBus.getDefault().post(new UserTimeEvent(uId, 2));
            } else {
                EventBus.getDefault().post(new UserTimeEvent(uId, 1));
            }
        }
    }

    public void onAudioMuted(AudioDataInfo dataInfo) {
        Logger.log(LOG_TAG, "pushUserMute");
        // Mutes the local stream only when the caller is a target; the self entry's flag is set so
        // the screens show the new state.
        if (dataInfo.targetIds.contains(selfId)) {
            muteLocalAudio(true);
            getSelfUser().setMuteAudio(true);
            EventBus.getDefault().post(new UserMuteStateEvent(selfId));
        }
    }

    public void onShutUp(VideoDataInfo dataInfo) {
        Logger.log(LOG_TAG, "pushUserMute");
        // Broadcast mute applies only when the caller is currently a guest.
        if (dataInfo.targetIds.contains(selfId) && isGuest(selfId)) {
            muteLocalAudio(true);
            getSelfUser().setMuteAudio(true);
            EventBus.getDefault().post(new UserMuteStateEvent(selfId));
        }
    }

    // ==============================================================================
    // 操作用户
    // ==============================================================================
    public void muteUser(final long uId) {
        List<Long> ids = new ArrayList<>();
        ids.add(uId);

        // Sends the mute request for one user; success is not handled here, and errors show the
        // server message.
        if (sessionType == 0) {
            AudioDataInfo dataInfo = new AudioDataInfo();
            dataInfo.sessionId = sessionId;
            dataInfo.targetIds = ids;
            PelvaraRestClient.putBuilder("agora/mute")
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        } else {
            VideoDataInfo dataInfo = new VideoDataInfo();
            dataInfo.channelId = sessionId;
            dataInfo.targetIds = ids;
            PelvaraRestClient.putBuilder("agora/broadcast/mute")
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }
                    });
        }
    }

    // 发言者踢出
    public void kickUser(long uId) {
        List<Long> ids = new ArrayList<>();
        ids.add(uId);
        kickUsers(ids, false);
    }

    /**
     * Empty or null lists send nothing. For audio with channelOver set, success goes through
     * onAudioTimeout (code 6, with the self flag if the caller is listed) instead of a plain kick
     * (code 5); the video branch ignores channelOver.
     */
    public void kickUsers(final List<Long> targetIds, final boolean channelOver) {
        if (targetIds == null || targetIds.size() == 0) {
            return;
        }
        if (sessionType == 0) {
            AudioDataInfo dataInfo = new AudioDataInfo();
            dataInfo.action = "7";
            dataInfo.sessionId = sessionId;
            dataInfo.sessionType = sessionType;
            dataInfo.userIds = AgoraUtils.toList(guestMap.keySet());
            dataInfo.targetIds = targetIds;
            dataInfo.invitedById = selfId;
            PelvaraRestClient.putBuilder("agora/kick_out")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }

                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            if (channelOver)
                                onAudioTimeout(targetIds);
                            else {
                                removeGuests(targetIds);
                                EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, false));
                            }
                        }
                    });
        } else {
            VideoDataInfo dataInfo = new VideoDataInfo();
            dataInfo.channelId = sessionId;
            dataInfo.targetIds = targetIds;
            PelvaraRestClient.putBuilder("agora/broadcast/kick_out")
                    .tag(this)
                    .body(JsonUtils2.toJsonString(dataInfo))
                    .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                        @Override
                        public void onError(String error, String message) {
                            AppHelper.showToast(message);
                        }

                        @Override
                        public void onSuccess(WbgResponse<VideoDataResponse> response) {
                            removeGuests(targetIds);
                            removeAudiences(targetIds);
                            EventBus.getDefault().post(new UserRemoveEvent(targetIds, 5, false));
                        }
                    });
        }
    }

    // 嘉宾切换为观众
    public void inviteAudienceSlot(Activity activity, long uId) {
        // Moving a guest to the audience needs a free audience slot out of 94; otherwise a dialog
        // explains the limit and no request is sent.
        int audiences = audienceMap.size();
        if (audiences >= 94) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("观众人数已满，如需切换，请先移除一位观众");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
        } else {
            changeRoles(uId, null, null);
        }
    }

    // 观众切换为嘉宾
    public void inviteGuestSlot(final Activity activity, final long uId) {
        // The owner is not counted. Example: the owner plus 5 guests gives 5, so the user is
        // offered a screen to pick a guest to swap out; with 4 guests the switch is requested at
        // once.
        int guests = guestMap.size();
        if (guestMap.containsKey(ownerId)) {
            guests--;
        }
        if (guests >= 5) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("嘉宾人数已满，如需切换，请先选择嘉宾切换为观众");
            builder.positiveText("切换嘉宾");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    AgoraConfirmContactActivity.runActivity(activity, uId);
                    materialDialog.dismiss();
                }
            });
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
        } else {
            changeRoles(null, uId, null);
        }
    }

    /**
     * 变更用户角色
     * <pre>
     *     audienceUserId 切换为嘉宾
     *     guestUserId    切换为观众
     * </pre>
     */
    public void changeRoles(final Long guestUserId
            , final Long audienceUserId, final CallCallback callback) {

        // Only case: guest & audience
        List<Long> audiences = new ArrayList<>();
        // Sends the full new guest and audience lists, without the owner, instead of a single
        // change. Example: guests {owner, A, B} and audience {C}; changeRoles(A, C, null) sends
        // guests [B, C] and audience [A]. The local maps are changed later through the role-change
        // push.
        audiences.addAll(audienceMap.keySet());

        // 主持人不降级为观众
        audiences.remove(ownerId);

        // remove with a Long object removes by value, and a null id matches nothing, so either
        // side may be null.
        audiences.remove(audienceUserId);
        if (guestUserId != null) {
            audiences.add(guestUserId);
        }

        List<Long> guests = new ArrayList<>();
        guests.addAll(guestMap.keySet());
        guests.remove(ownerId);
        guests.remove(guestUserId);
        if (audienceUserId != null) {
            guests.add(audienceUserId);
        }

        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo.channelId = sessionId;
        dataInfo.guestIds = guests;
        dataInfo.audienceIds = audiences;

        PelvaraRestClient.putBuilder("agora/broadcast/changeRoles")
                .tag(this)
                .body(JsonUtils2.toJsonString(dataInfo))
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        // UserTimeEvent code 1 is posted for the promoted user once the server
                        // accepts.
                        if (audienceUserId != null) {
                            EventBus.getDefault().post(new UserTimeEvent(audienceUserId, 1));
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                        AppHelper.showToast(message);
                    }
                });
    }

    /**
     * 收到变更频道推送
     *
     * @param dataInfo
     */
    public void onRoleChanged(VideoDataInfo dataInfo) {
        // The push's own data is not used; the full broadcast record is fetched again and merged
        // in.
        PelvaraRestClient.getBuilder("agora/broadcast/" + sessionId)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<VideoChannelInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                        syncPrincipals(response.data.guest, response.data.audience);
                    }

                    @Override
                    public void onError(String error, String message) {
                        AppHelper.showToast(message);
                    }
                });
    }

    /**
     * Merges the server lists into the local maps. A user moves between maps only if the existing
     * entry's own status passes the target role's check; otherwise they are dropped from the old
     * map. Users not known locally are added when their status fits. The caller's engine role
     * follows whichever list the caller appears in.
     */
    private void syncPrincipals(List<Principal> guests, List<Principal> audiences) {

        List<Long> needPromotedTime = new ArrayList<>();
        List<Long> needDemotedTime = new ArrayList<>();

        // 判断本人角色变化
        for (Principal principal : guests) {
            long pid = principal.principalId;

            // 服务器怎么返回 本地就怎么拟合
            if (selfId == pid) {
                setBroadcastRole(true);
            }
            // Users already in guestMap are left as they are; a user present in neither map is
            // added only if their status counts as in-channel for a guest.
            if (guestMap.get(pid) == null) {
                if (audienceMap.get(pid) == null) {
                    AgoraUser user = new AgoraUser(pid, principal.status);
                    if (AgoraUser.isGuestInChannel(user.getStatus())) {
                        guestMap.put(pid, user);
                    }
                } else {
                    // audienceMap.get(pid) != null
                    AgoraUser user = audienceMap.get(pid);
                    // The test reads the local entry's status, not the principal's new status; a
                    // promoted user's raised hand is cleared and their id kept for the promotion
                    // event.
                    if (AgoraUser.isGuestInChannel(user.getStatus())) {
                        needPromotedTime.add(pid);
                        user.setHandUp(false);
                        guestMap.put(pid, user);
                    }
                }
                removeAudience(pid);
            }
        }

        for (Principal principal : audiences) {
            long pid = principal.principalId;

            if (selfId == pid) {
                setBroadcastRole(false);
            }
            if (audienceMap.get(pid) == null) {
                if (guestMap.get(pid) == null) {
                    AgoraUser user = new AgoraUser(pid, principal.status);
                    if (AgoraUser.isAudienceInChannel(user.getStatus())) {
                        audienceMap.put(pid, user);
                    }
                } else {
                    // guestMap.get(pid) != null
                    AgoraUser user = guestMap.get(pid);
                    if (AgoraUser.isAudienceInChannel(user.getStatus())) {
                        needDemotedTime.add(pid);
                        user.setHandUp(false);
                        audienceMap.put(pid, user);
                    }
                }
                removeGuest(pid);
            }
        }

        // Same focus fallback as applyVideoChannel: when the focused user is no longer a guest,
        // focus moves to the owner and focusUser keeps a snapshot of the old focus.
        if (!guestMap.containsKey(focusId)) {
            previousFocusId = focusId;
            if (audienceMap.containsKey(focusId)) {
                // 当前焦点用户被降级
                focusUser = audienceMap.get(focusId).build();
            } else {
                // 当前焦点用户已被移除
                focusUser = new AgoraUser(previousFocusId);
            }
            focusId = ownerId;
        }

        // One general refresh event (14) is posted first, then one event per promoted (8) and
        // demoted (7) user.
        EventBus.getDefault().post(new ChannelTimeEvent(14));
        for (long uid : needPromotedTime) {
            EventBus.getDefault().post(new ChannelTimeEvent(uid, 8));
        }
        for (long uid : needDemotedTime) {
            EventBus.getDefault().post(new ChannelTimeEvent(uid, 7));
        }
    }

    /**
     * Acknowledges an invite for the given session and device; both outcomes are only logged.
     */
    public void sendAck(String sessionId) {
        Logger.log(LOG_TAG, "ack " + sessionId);
        AudioDataInfo dataInfo = new AudioDataInfo();
        dataInfo.sessionId = sessionId;
        dataInfo.device = AgoraUtils.getLocalDisplayName();
        PelvaraRestClient.putBuilder("agora/ack")
                .tag(this)
                .body(JsonUtils2.toJsonString(dataInfo))
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        Logger.log(LOG_TAG, "onSuccess ack");
                    }

                    @Override
                    public void onError(String error, String message) {
                        Logger.log(LOG_TAG, "onError ack " + message);
                    }
                });
    }

    private AgoraUser removeAudience(long uId) {
        return audienceMap.remove(uId);
    }

    private void removeAudiences(List<Long> uIds) {
        for (long uId : uIds) {
            removeAudience(uId);
        }
    }

    /**
     * Removing the focused guest moves focus to the owner if the caller is in the audience, or
     * back to the caller otherwise; the snapshot is kept only when an entry was actually removed.
     */
    private AgoraUser removeGuest(long uId) {
        AgoraUser user = guestMap.remove(uId);
        if (uId == focusId) {
            previousFocusId = focusId;
            if (user != null) {
                focusUser = user.build();
            }
            if (isAudience(selfId)) {
                focusId = ownerId;
            } else {
                focusId = selfId;
            }
        }
        return user;
    }

    private void removeGuests(List<Long> uIds) {
        for (long uId : uIds) {
            removeGuest(uId);
        }
    }

    /**
     * Result of hangUp and changeRoles; onError receives the server message.
     */
    public interface CallCallback {
        void onSuccess();

        void onError(String error);
    }

    // 通话结束
    public void onEventMainThread(ChannelEndEvent event) {
        // Only code 1 ends the call, by hanging up with no callback.
        if (event.code == 1) {
            hangUp(null);
        }
    }

    /**
     * Shows the floating window and starts the call notification with its timer; both use
     * appContext, so a call must have been started first.
     */
    public void startService() {
        FloatingWindowManager fwm = FloatingWindowManager.getInstance();
        fwm.init(appContext);
        fwm.show();
        audioHelper = new FloatingCallNotification(appContext);
        audioHelper.setCallType(sessionType);
        audioHelper.start();
        audioHelper.startTimer();
    }

    /**
     * Stops the notification if one was created; the floating window is dismissed in any case.
     */
    public void stopService() {
        if (audioHelper != null) {
            audioHelper.stop();
        }
        FloatingWindowManager.getInstance().dismiss();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getCallState() {
        return callState;
    }

    public int getSessionType() {
        return sessionType;
    }

    /**
     * Null when the owner is not in guestMap, which happens for example before channel data
     * arrives.
     */
    @Nullable
    public AgoraUser getOwnerUser() {
        return guestMap.get(ownerId);
    }

    /**
     * Looks in guestMap first and then audienceMap; null when the caller is in neither map.
     */
    @Nullable
    public AgoraUser getSelfUser() {
        AgoraUser user = guestMap.get(selfId);
        if (user == null) {
            user = audienceMap.get(selfId);
        }
        return user;
    }

    @Nullable
    public AgoraUser getUser(long uid) {
        AgoraUser user = guestMap.get(uid);
        if (user == null) {
            user = audienceMap.get(uid);
        }
        return user;
    }

    /**
     * 获得列表 (非Owner)
     */
    public List<AgoraUser> getGuestList() {
        return AgoraUtils.valuesExcluding(guestMap, ownerId);
    }

    public List<AgoraUser> getFocusList() {
        return AgoraUtils.valuesExcluding(guestMap, focusId);
    }

    /**
     * Returns the live map; switchFocus replaces the field with a new map, so a reference taken
     * before a switch does not see later changes.
     */
    public Map<Long, AgoraUser> getGuestMap() {
        return guestMap;
    }

    public Map<Long, AgoraUser> getAudienceMap() {
        return audienceMap;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getSelfId() {
        return selfId;
    }

    public long getFocusId() {
        return focusId;
    }

    public long getPreviousFocusId() {
        return previousFocusId;
    }

    public AgoraUser getFocusUser() {
        return focusUser;
    }

    /**
     * Swaps the focused user and uId inside the ordered guest map and stores a snapshot of the old
     * focus. Example: order [A (focus), B, C] and switchFocus(C) gives [C, B, A], with focusId C
     * and previousFocusId A.
     */
    public void switchFocus(long uId) {
        AgoraUser originUser = guestMap.get(focusId);
        AgoraUser destUser = guestMap.get(uId);

        Map<Long, AgoraUser> map = new LinkedHashMap<>();
        for (Map.Entry<Long, AgoraUser> entry : guestMap.entrySet()) {
            if (entry.getKey() == focusId) {
                map.put(uId, destUser);
            } else if (entry.getKey() == uId) {
                map.put(focusId, originUser);
            } else {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        guestMap = map;
        previousFocusId = focusId;
        if (originUser != null) {
            focusUser = originUser.build();
        } else {
            focusUser = new AgoraUser(focusId);
        }
        focusId = uId;
    }

    public boolean isOwner(long uid) {
        return uid == ownerId;
    }

    public boolean isGuest(long uid) {
        return guestMap.containsKey(uid);
    }

    public boolean isAudience(long uid) {
        return audienceMap.containsKey(uid);
    }

    /**
     * Counts guests other than the owner whose status is 3, the value markUserJoined and
     * markUserJoinedAny set on joining.
     */
    public int countActiveGuests() {
        int guests = 0;
        for (Map.Entry<Long, AgoraUser> entry : guestMap.entrySet()) {
            if (entry.getKey() == ownerId) {
                continue;
            }
            if (entry.getValue().getStatus() == 3) {
                guests++;
            }
        }
        return guests;
    }

    /**
     * Same count for the audience; no owner check is needed as the owner is not put there.
     */
    public int countActiveAudiences() {
        int audiences = 0;
        for (Map.Entry<Long, AgoraUser> entry : audienceMap.entrySet()) {
            if (entry.getValue().getStatus() == 3) {
                audiences++;
            }
        }
        return audiences;
    }

    public void setPhoneState(int state) {
        this.phoneState = state;
    }

    public int getPhoneState() {
        return phoneState;
    }

    public long getStartTime() {
        return channelStartTime;
    }

    public long getTimeOffset() {
        return serverTimeOffset;
    }


    // ============================================================
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * A call counts as active only while an engine reference is held, from joinRtcChannel until
     * resetConference.
     */
    public boolean isInCall() {
        return getRtcEngine() != null;
    }
}
