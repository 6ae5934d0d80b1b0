/*
 * Settings screen for a one-to-one chat. onCreate reads the other user's id, builds a two-entry
 * member list (other user, then self), draws the avatar strip and loads the chat's pinned and
 * notify flags from the local ChatListManager record. Toggling a switch sends the new setting to
 * the server through ChatUpdateApi and writes it to the local record only when the reply has no
 * error. The add tile opens a multi-select contact picker whose onSelect starts a group chat from
 * the picks plus both current members, and a local finish broadcast, registered in onCreate and
 * unregistered in onDestroy, can close the screen.
 */
package com.pelvara.app.oa.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.api.ChatUpdateApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;
import com.lanritor.module.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.SelectCallback {
    private LinearLayout groupUserLayout;
    private SwitchCompat notifySwitch;
    private SwitchCompat pinnedSwitch;
    /**
     * Id of the other user, also used as the key of the local chat record, the settings requests
     * and the document folder.
     */
    private String chatUserId;

    /**
     * Local chat record; when none exists it stays null and both switches get no listeners.
     */
    private ChatData chatData;
    /**
     * Holds exactly the other user and then self; the picker grays them out and onSelect adds them
     * to the new group.
     */
    private List<UserObj> members = new ArrayList<>();
    /**
     * 接收finish当前页面的广播
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("crm.weibangong.ai.action.finishchatpage")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail);
        initToolbar2();

        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("crm.weibangong.ai.action.finishchatpage"));

        groupUserLayout = (LinearLayout) findViewById(R.id.group_user_layout);
        setTitle(R.string.chat_info);

        findViewById(R.id.chat_history_btn).setOnClickListener(this);
        findViewById(R.id.clear_history_layout).setOnClickListener(this);
        findViewById(R.id.document_layout).setOnClickListener(this);

        //消息提醒
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_onoff);
        //置顶
        pinnedSwitch = (SwitchCompat) findViewById(R.id.pinned_onoff);

        chatUserId = getIntent().getStringExtra("chat_user_id");
        UserObj other = UserObj.fromUserId(chatUserId);
        UserObj userSelf = UserObj.fromUserId(Account.getInstance().getUserId());
        // Order matters: showMembers draws only the first entry, which must be the other user.
        members.add(other);
        members.add(userSelf);

        showMembers(members);
        loadLocalGroupInfo(chatUserId);

    }

    /**
     * Any exception is logged and leaves the switches unchecked with no listeners.
     */
    private void loadLocalGroupInfo(String chatId) {

        try {
            chatData = ChatListManager.getInstance().getChat(chatId);
            if (chatData != null) {
                // Checked states are set before the listeners are attached, so loading stored
                // values sends nothing to the server.
                pinnedSwitch.setChecked(chatData.pinned);
                //消息提醒，对面接口来说，提醒是true，而对本地数据库notify是false
                notifySwitch.setChecked(!chatData.notify);

                pinnedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        StatisticFacade.trackCustomEvent("M10513");
                        updatePinned(isChecked);
                    }
                });

                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//这里的逻辑是需要反转的
                        StatisticFacade.trackCustomEvent("M10512");
                        // Trace: switching reminders on gives isChecked=true, so
                        // updateNotify(false) stores notify=false.
                        updateNotify(!isChecked);
                    }
                });
            }

        } catch (Exception e) {
            Logger.error("ChatInfoActivity", "getLocalGroupInfo", e);
        }

    }


    /**
     * Pinned is passed as null so only the notify setting is sent; the local record changes only
     * when errMsg is null.
     */
    private void updateNotify(final Boolean qtnotify) {
        PelvaraRestClient.ResultCallback ha = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject root, JSONArray ary, String url) {
                if (errMsg == null) {
                    ChatListManager.getInstance().setNotify(qtnotify, chatUserId);
                    de.greenrobot.event.EventBus.getDefault().post(AppConfig.getInstance());
                    AppHelper.showToast("设置成功");
                } else {
                    AppHelper.showToast(errMsg);
                }
            }
        };
        ChatUpdateApi.updateChatSettings(this,chatUserId,null,qtnotify,ha);
    }

    private void updatePinned(final Boolean pin) {
        PelvaraRestClient.ResultCallback ha = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject root, JSONArray ary, String url) {
                if (errMsg == null) {
                    ChatListManager.getInstance().setPinned(pin, chatUserId);
                    AppHelper.showToast("设置成功");
                } else {
                    AppHelper.showToast(errMsg);
                }
            }
        };
        // Mirror of updateNotify: notify is null, so only the pinned value is sent, and it is
        // stored locally only on success.
        ChatUpdateApi.updateChatSettings(this,chatUserId,pin,null,ha);
    }

    /**
     * Only users.get(0) is drawn. An add tile goes before it when that user is non-null and not
     * isWeimi.
     */
    private void showMembers(List<UserObj> users) {
        if (users != null && users.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AndroidUtils.dipToPx(65), LinearLayout.LayoutParams.WRAP_CONTENT);
            if (groupUserLayout != null) {
                final UserObj userObj = users.get(0);
                // 添加按钮
                if (userObj != null && !userObj.isWeimi()) {
                    // Views are cleared only in this branch, so a null or isWeimi first user is
                    // appended without clearing.
                    groupUserLayout.removeAllViews();
                    View addView = inflater.inflate(R.layout.group_user_item, null, false);
                    // Giving the tile the add_btn id sends its click to the add_btn case of
                    // onClick.
                    addView.setId(R.id.add_btn);

                    SimpleDraweeView userPhoto = (SimpleDraweeView) addView.findViewById(R.id.user_photo);
                    userPhoto.setImageURI(Uri.parse("res:///2130838224"));
                    addView.setLayoutParams(lp);
                    addView.setOnClickListener(this);
                    groupUserLayout.addView(addView);
                }

                // 成员列表
                View childView = inflater.inflate(R.layout.group_user_item, null, false);
                SimpleDraweeView userPhoto = (SimpleDraweeView) childView.findViewById(R.id.user_photo);
                TextView userName = (TextView) childView.findViewById(R.id.user_name);
                // A null user gets a fixed placeholder resource and an empty name, and tapping it
                // does nothing.
                userPhoto.setImageURI(userObj == null ? Uri.parse("res:///2130839187") : Uri.parse(ImageUtil.getImageUrl(userObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
                userName.setText(userObj == null ? "" : userObj.getFullName());
                childView.setLayoutParams(lp);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userObj != null) {
                            UserContactDetailActivity.runActivity(ChatInfoActivity.this, userObj.getSId());
                        }
                    }
                });
                groupUserLayout.addView(childView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_history_btn:
                // Without a local record it falls back to chatUserId and an empty display name.
                if (chatData != null) {
                    ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatData.targetId, "2", chatData.getFullname(), false);
                } else {
                    ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatUserId, "2", "", false);
                }
                break;
            case R.id.clear_history_layout:
                Toast.makeText(this, R.string.clear_group_history, Toast.LENGTH_SHORT).show();
                break;
            case R.id.document_layout: {
                // The document folder key is "single_" plus the user id, for example single_42 for
                // user 42.
                NetDiskNavigator.getInstance().openChatGroup(this, "聊天文档", "single_" + chatUserId);
                break;
            }

            case R.id.add_btn: {
                ContactBookParam contactBookParam = ContactBookParam
                        .buildMultiUserSelectParam("发起群聊", this);
                // Both current members appear grayed in the picker.
                contactBookParam.selectedGrayIds = Contact.extractIds(members);
                ContactBookActivity.runActivity(this, contactBookParam);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSelect(List<Long> selectedIds, int requestCode) {
        // A null or empty selection shows a prompt and creates nothing.
        if (selectedIds == null || selectedIds.size() == 0) {
            AppHelper.showToast("请选择人员来创建群聊");
            return false;
        }
        // New picks come first and the current members' ids follow, so picks [7, 9] become [7, 9]
        // plus the two extracted member ids.
        ArrayList<Long> allselectedIds = new ArrayList<>();
        allselectedIds.addAll(selectedIds);
        allselectedIds.addAll(Contact.extractIds(members));
        ContactBookActivity.createGroupChat(this, allselectedIds, true);


        return false;
    }


}
