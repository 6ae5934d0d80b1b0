/*
 * Lets a user invite colleagues. Invitation settings are requested from user/settings/invitation
 * in onCreate and kept in inviteMemberSetting, which feeds the pending-request label and the SMS,
 * e-mail, WeChat and clipboard shares. Until a response arrives with data, that field stays null
 * and each share handler does nothing. Three more buttons open the pending, passed and rejected
 * audit lists, and every click handler records a custom statistics event. Clicks reach these
 * methods through the ButterKnife binding made in onCreate.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.InviteMemberSetting;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

public class InviteMembersActivity extends BaseActivity {
    /**
     * Null until getData's callback receives non-null data; every share action reads it.
     */
    private InviteMemberSetting inviteMemberSetting;

    @BindView(R.id.invite_status_tv)
    TextView inviteStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_members_layout);
        // Must follow setContentView so the views exist; it fills inviteStatus and wires up the
        // @OnClick methods.
        ButterKnife.bind(this);
        setTitle("邀请同事");
        initToolbar2();
        enableTouchHideKeyboard();
        getData();
    }

    public void getData() {
        // Only onSuccess is handled, so on error the field stays null and the label keeps its
        // layout text.
        PelvaraRestClient.getWithJsonCallback(this, "user/settings/invitation", null,
                new ResponseCallback<WbgResponse<InviteMemberSetting>>() {
                    @Override
                    public void onSuccess(WbgResponse<InviteMemberSetting> response) {
                        if (response.data != null) {
                            inviteMemberSetting = response.data;
                            showPendingCount();
                        }
                    }
                });
    }

    private void showPendingCount() {
        if (inviteMemberSetting != null) {
            int pendingCount = 0;
            try {
                // If parsing throws, pendingCount stays 0 and the label is cleared; for example
                // "3" gives "3条申请", and "0" gives empty text.
                pendingCount = StringUtils.toInt(inviteMemberSetting.getPendingCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingCount > 0) {
                // The label uses the raw value from the settings, not the parsed int.
                inviteStatus.setText(inviteMemberSetting.getPendingCount() + "条申请");
            } else {
                inviteStatus.setText("");
            }
        }

    }

    @OnClick(R.id.invite_by_message)
    public void inviteByMessage() {
        // Sharing is skipped when the settings are missing or the message is empty, but the event
        // is still tracked.
        if (inviteMemberSetting != null && !TextUtils.isEmpty(inviteMemberSetting.getShareMessage())) {
            shareFromMsm(inviteMemberSetting.getShareMessage());
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.invite_by_email)
    public void inviteByEmail() {
        // Only the message is checked; the title is passed on as it is.
        if (inviteMemberSetting != null && !TextUtils.isEmpty(inviteMemberSetting.getShareMessage())) {
            shareFromEmail(inviteMemberSetting.getShareTitle(), inviteMemberSetting.getShareMessage());
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.invite_by_weixin)
    public void inviteByWexin() {
        if(null != inviteMemberSetting) {
            // Needs inviteMemberSetting to be non-null, because shareToWeChat reads it without
            // a check.
            shareToWeChat();
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.copy_invite_message)
    public void copyInviteMessage() {
        if (inviteMemberSetting != null && !TextUtils.isEmpty(inviteMemberSetting.getShareMessage())) {
            AndroidUtils.copyToClipboard(inviteMemberSetting.getShareMessage());
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.to_be_permitted)
    public void toBePermitted() {
        try {
            // Any exception from starting the activity is dropped without logging, and the event
            // is still tracked.
            startActivity(new Intent(this, PendingAuditActivity.class));
        } catch (Exception e) {
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.have_been_permitted)
    public void havebeenPermitted() {
        try {
            startActivity(new Intent(this, HasAuditPassedActivity.class));
        }catch (Exception e){
            // The failure is logged and the click is still tracked.
            Logger.error(TAG, "have_been_permitted", e);
        }
        StatisticFacade.trackCustomEvent("");
    }

    @OnClick(R.id.have_been_denied)
    public void haveBeenDenied() {
        try {
            startActivity(new Intent(this, AuditRejectedActivity.class));
        }catch (Exception e){
            Logger.error(TAG, "have_been_denied", e);
        }
        StatisticFacade.trackCustomEvent("");
    }

    public void shareFromMsm(String msg) {
        AndroidUtils.sendSms(this, "", msg);
    }

    public void shareFromEmail(String title, String msg) {
        AndroidUtils.sendEmail(this, "", title, msg);
    }

    private void shareToWeChat(){
        // Falls back to the app name and description resources when the settings leave the title
        // or description empty; the share URL is passed on unchanged.
        String title = TextUtils.isEmpty(inviteMemberSetting.getShareTitle()) ? getString(R.string.app_name): inviteMemberSetting.getShareTitle();
        String description = TextUtils.isEmpty(inviteMemberSetting.getShareDesc()) ? getString(R.string.app_description): inviteMemberSetting.getShareDesc();
        WXUtil.getInstance().shareWebpage(inviteMemberSetting.getShareUrl(), title, description, null, WXUtil.SCENE.SESSION);
    }
}
