/*
 * Screen for asking to join a group chat: it shows the group's name and avatar, optionally who
 * invited the user, and on tapping the apply button posts the QR token to the server. The group
 * id, inviter id and token arrive as intent extras set by runActivity. While alive it is
 * registered on EventBus and reloads and rebinds the group whenever a ContactChangedEvent arrives.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactChangedEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请群
 */

public class ChatApplyGroupActivity extends BaseActivity {

    /**
     * Extra keys shared by runActivity, which writes them, and onCreate, which reads them.
     */
    public static final String GROUP_ID = "groupId";
    public static final String INVITE_ID = "inviteId";
    public static final String TOKEN_ID = "token";

    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.iv_group_icon)
    SimpleDraweeView iv_group_icon;
    @BindView(R.id.tv_apply_group)
    TextView tv_apply_group;
    @BindView(R.id.tv_recommend_name)
    TextView tv_recommend_name;
    @BindView(R.id.layout_invite)
    View layout_invite;

    private String qrToken;
    private String groupId;
    private Contact contact;
    private Contact inviteContact;


    public static void runActivity(Context context, String groupId, String inviteId,
                                   String token) {
        Intent intent = new Intent(context, ChatApplyGroupActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(INVITE_ID, inviteId);
        intent.putExtra(TOKEN_ID, token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_apply_group_activity);
        initToolbar2();
        // Views must be bound before bindGroup runs, since it writes to them.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; EventBus delivers events to onEventMainThread
        // on the main thread.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        String inviteId = intent.getStringExtra(INVITE_ID);
        qrToken = intent.getStringExtra(TOKEN_ID);
        contact = Contact.fromId(groupId);
        // The inviter is looked up only for a non-empty id, so a null inviteContact makes
        // bindGroup hide the invite row.
        if (!TextUtils.isEmpty(inviteId)) {
            inviteContact = Contact.fromId(inviteId);
        }
        // Views are filled now only for a valid group; otherwise they stay empty until a contact
        // event triggers bindGroup.
        if (Contact.isValidContact(contact)) {
            bindGroup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ContactChangedEvent event) {
        // Runs for every contact-changed event, reloading the group by groupId each time.
        contact = Contact.fromId(groupId);
        bindGroup();
    }

    private void bindGroup() {
        setTitle(contact.getFullName());
        tv_group_name.setText(contact.getFullName());
        if (inviteContact != null) {
            layout_invite.setVisibility(View.VISIBLE);
            tv_recommend_name.setText(inviteContact.getFullName());
        } else {
            layout_invite.setVisibility(View.GONE);
        }
        iv_group_icon.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(),
                ImageUtil.ImageType.IAMGAE_SMALL));
    }

    @OnClick(R.id.tv_apply_group)
    public void applyGroup(final View view) {
        // A tap without a valid group or a token is ignored with no message.
        if (!Contact.isValidContact(contact) || TextUtils.isEmpty(qrToken)) {
            return;
        }
        // The progress dialog is dismissed in the callback for success and error alike.
        showDialog();
        // The token goes in the request path; no parameters or body are sent.
        PelvaraRestClient.postWithResultCallback(this, "chat-QRCode/" + qrToken,
                null, null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject json, JSONArray jsonArray, String
                            paramsString) {
                        dismissDialog();
                        // On success the label changes and the button is disabled, preventing a
                        // second application; on error the message is toasted and the button stays
                        // usable for another try.
                        if (TextUtils.isEmpty(error)) {
                            tv_apply_group.setText("已发送入群申请");
                            view.setEnabled(false);
                        } else {
                            showToast(error);
                        }
                    }
                });

    }
}
