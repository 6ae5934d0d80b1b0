/*
 * Shows the summary screen after a voice or video conference ends. It reads the channel id, leave
 * reason, call type and invite type from the launching intent, then fetches the channel from the
 * REST endpoint that matches the call type. From the result it fills in the host's avatar and
 * name, a message about who ended or left the call, and the current user's own duration with start
 * and end times. onCreate binds views and registers with EventBus before reading extras, and
 * onNewIntent runs the same read-and-load path again for a new intent. The network callback stores
 * creatorId, which a later contact change event reuses to redraw the host info.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactChangedEvent;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * * 会议结束之后跳转的界面
 */
public class ChannelFinishActivity extends BaseActivity {
    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView ownerAvatarView;
    @BindView(R.id.tv_owner_name)
    TextView ownerNameView;
    @BindView(R.id.conference_info)
    TextView infoView;
    @BindView(R.id.conference_user_name)
    TextView userNameView;
    @BindView(R.id.conference_time)
    TextView timeView;
    @BindView(R.id.conference_start_time)
    TextView startTimeView;
    @BindView(R.id.conference_end_time)
    TextView endTimeView;

    private String channelId;
    private int callingType;//0 语音会议 1 视频会议
    private int inviteType; //发起人 1 主持人 非发起人 2.

    /**
     * Only the value 13 changes the text shown, and only when inviteType is not 1.
     */
    private int leaveReason;
    /**
     * Set by each successful load and read again by onEvent to redraw the host after contacts
     * change.
     */
    private long creatorId;

    /**
     * Packs the four values as extras under the same keys that readIntentExtras reads back, so the
     * keys must match on both sides.
     */
    public static void runActivity(Context context, String channelId, int leaveReason, int callingType, int inviteType) {
        Intent intent = new Intent(context, ChannelFinishActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("leaveReason", leaveReason);
        intent.putExtra("callingType", callingType);
        intent.putExtra("inviteType", inviteType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        // Views must be bound before any load callback writes into them.
        ButterKnife.bind(this);
        // Registering lets onEvent receive ContactChangedEvent; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        readIntentExtras(getIntent());
    }

    private void readIntentExtras(Intent intent) {
        channelId = intent.getStringExtra("channelId");
        // Missing extras fall back to a leave reason of -1, an audio call (0) and a non-initiator
        // (2).
        leaveReason = intent.getIntExtra("leaveReason", -1);
        callingType = intent.getIntExtra("callingType", 0);
        inviteType = intent.getIntExtra("inviteType", 2);

        setTitle("会议详情");
        initToolbar2();
        // Every call, including one from onNewIntent, starts a new request and shows the progress
        // dialog again.
        loadChannel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Picks the endpoint by callingType: 0 reads agora/channel/{id} as AudioChannelInfo, and any
     * other value reads agora/broadcast/{id} as VideoChannelInfo. The dialog shown here is
     * dismissed in onFinish of whichever callback runs.
     */
    private void loadChannel() {
        showDialog();
        if (callingType == 0) { //语音通通话
            PelvaraRestClient.getBuilder("agora/channel/" + channelId)
                    .tag(this)
                    .execute(new ResponseCallback<WbgResponse<AudioChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                            AudioChannelInfo data = response.data;
                            creatorId = data.channel.createdById;  //会议创建者的id
                            showOwnerInfo(creatorId);
                            List<Principal> principals = data.principals;
                            // The account user id is a string, so it is converted to long before
                            // it is compared with principalId.
                            long currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
                            // Stops at the first principal that matches the current user; if none
                            // matches, no duration is shown.
                            for (int i = 0; i < principals.size(); i++) {
                                Principal principal = principals.get(i);
                                if (principal.principalId == currentUserId) {
                                    showCallTimes(principal);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
        } else {
            PelvaraRestClient.getBuilder("agora/broadcast/" + channelId)
                    .tag(this)
                    .execute(new ResponseCallback<WbgResponse<VideoChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                            VideoChannelInfo data = response.data;
                            long currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
                            Principal principal = null;
                            // Checks the creator, then the guests, then the audience without
                            // stopping, so a later match overwrites an earlier one; if nothing
                            // matches, principal stays null and showCallTimes does nothing.
                            if (data.creator.principalId == currentUserId) {
                                principal = data.creator;
                            }
                            for (Principal p : data.guest) {
                                if (p.principalId == currentUserId) {
                                    principal = p;
                                }
                            }
                            for (Principal p : data.audience) {
                                if (p.principalId == currentUserId) {
                                    principal = p;
                                }
                            }
                            creatorId = data.creator.createdById;
                            showCallTimes(principal);
                            showOwnerInfo(creatorId);
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
        }
    }

    /**
     * Needs formatDuration to return at least three colon-separated fields, read as hours, minutes
     * and seconds; for example "01:05:30" is shown as 01小时05分钟30秒, with the numbers in big text
     * and the units in small text.
     */
    private void showCallTimes(Principal principal) {
        if (principal != null) {
            String time = AgoraUtils.formatDuration(principal.over - principal.start);
            String[] times = time.split(":");
            // The font is loaded from assets again on every call.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
            timeView.setTypeface(typeface);
            // The spToPx result is passed to setTextSize as a pixel value.
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.spToPx(7.0F));
            timeView.setText(Html.fromHtml("<big>" + times[0] + "</big><small>小时</small>" +
                    "<big>" + times[1] + "</big><small>分钟</small>" +
                    "<big>" + times[2] + "</big><small>秒</small>"));
            // The start and over values are formatted as full date-times and passed into the
            // placeholders of the string resources.
            startTimeView.setText(getString(R.string.agora_start_time, DateUtils.formatTime(principal.start, "yyyy-MM-dd HH:mm:ss")));
            endTimeView.setText(getString(R.string.agora_end_time, DateUtils.formatTime(principal.over, "yyyy-MM-dd HH:mm:ss")));
        }
    }

    /**
     * Shows the host avatar, using the contact's avatar URL with "-small" appended, and the host
     * name, then chooses the message. inviteType 1 shows the host ending the meeting. Otherwise,
     * leaveReason 13 shows the host as offline, inviteType 2 shows the current user leaving, and
     * any other inviteType shows the host removing the user. The info line uses the finish or exit
     * string, with 音频 for callingType 0 and 视频 otherwise.
     */
    private void showOwnerInfo(long creatorId) {
        Contact ownerContact = ContactManager.getInstance().getContact(creatorId);
        ownerAvatarView.setImageURI(Uri.parse(ownerContact.getAvatar() + "-small"));
        ownerNameView.setText("主持人：" + ownerContact.getFullName());
        if (inviteType == 1) {
            userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + ownerContact.getFullName() + "</font>&nbsp;&nbsp;<font color='#666666'>结束了会议</font>"));
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "视频"));
            }
        } else {
            if (leaveReason == 13) {
                userNameView.setText(Html.fromHtml("<font color='#666666'>主持人</font>" +
                        "<font color='#3DBEEB'>&nbsp;&nbsp;" + ownerContact.getFullName() + "</font>" +
                        "&nbsp;&nbsp;<font color='#666666'>已离线</font>"));
            } else {
                if (inviteType == 2) {
                    userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + Account.getInstance().getUserName() + "</font>&nbsp;&nbsp;<font color='#666666'>退出了会议</font>"));
                } else {
                    userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + ownerContact.getFullName() + "</font>&nbsp;&nbsp;<font color='#666666'>从会议中移除了你</font>"));
                }
            }
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "视频"));
            }
        }
    }

    /**
     * EventBus delivers contact changes here, and redrawing refreshes the host's avatar and name
     * using the creatorId from the last load.
     */
    public void onEvent(ContactChangedEvent event) {
        showOwnerInfo(creatorId);
    }
}
