/*
 * Shows a chat group's details and lets the user change them. Each resume sends a GET for the
 * group, and bindGroupInfo turns the JSON into the name, notice, member avatars, owner-only
 * controls and the pinned and notify switches. The ownership flag, owner id, member list and
 * notice that bindGroupInfo stores are read later by the click handlers. Those handlers open other
 * screens or call rename, add-member, pin, notify, leave or dissolve requests. Success usually
 * updates the local caches or reloads, and failure shows the server's error as a toast.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.api.ChatUpdateApi;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactListConfig;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.SelectCallback {

    /**
     * Raw group id from the intent. It is used in the REST paths, the project-preference lookup
     * and the network-disk key, and is converted to a long for ContactManager.
     */
    private String groupId;
    /**
     * Copy of the cached group contact. A rename changes this copy and writes it back to the cache
     * only after the server accepts the new name.
     */
    private Contact groupContact;
    private SwitchCompat pinnedSwitch; // 群置顶
    /**
     * The checked state is the inverse of the server's notify flag, so checked means notifications
     * are off.
     */
    private SwitchCompat notifySwitch; // 群提醒
    private LinearLayout groupUserLayout;
    private View groupNameArrow;
    private View groupNameLayout;

    private TextView groupNameText;
    private Button btnDeleteExit;
    /**
     * Rebuilt on every bind from the response's userIds, keeping only valid contacts. The add
     * picker, member search and owner transfer all read it.
     */
    private ArrayList<Contact> members = new ArrayList<>();
    private GroupNotice groupNotice;
    private TextView groupNoticeText;
    private TextView showMoreText;
    private LinearLayout groupQrcodeLayout;
    private LinearLayout transferOwnerLayout;
    private LinearLayout goToProjectLayout;

    /**
     * Set by bindGroupInfo. Until the first response arrives it stays false, so the delete button
     * takes the leave path.
     */
    private boolean isOwner = false;

    /**
     * Either "1" or "11" when derived in runActivity, otherwise whatever the caller passed. "11"
     * hides the owner actions and the QR code entry.
     */
    private String targetType;
    /**
     * Stays null until the first bindGroupInfo. Member rendering and transfer compare it against
     * contact ids.
     */
    private Long ownerId;

    /**
     * Starts the page with a target type supplied by the caller instead of deriving it from the
     * contact cache.
     */
    public static void runActivity(Context context, String groupId, String targetType) {
        Intent intent = new Intent(context, ChatGroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("target_type", targetType);
        context.startActivity(intent);
    }

    /**
     * Derives the target type from the cached contact: a GroupObj gives "1" and a DepartObj gives
     * "11". Any other contact, or none, gives an empty string, so neither targetType branch in
     * bindGroupInfo runs.
     */
    public static void runActivity(Context context, String groupId) {
        Intent intent = new Intent(context, ChatGroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        Contact contact = Contact.fromId(groupId);
        String targetType = "";
        if (contact != null) {
            if (contact instanceof GroupObj) {
                targetType = "1";
            }
            if (contact instanceof DepartObj) {
                targetType = "11";
            }
        }
        intent.putExtra("target_type", targetType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_detail);
        // Registration lets onEventMainThread receive transfer results. onDestroy undoes it.
        EventBus.getDefault().register(this);

        initToolbar2();
        enableTouchHideKeyboard();

        groupId = getIntent().getStringExtra("group_id");
        targetType = getIntent().getStringExtra("target_type");
        // Precondition: ContactManager must already hold a contact for this id, otherwise the
        // clone call throws a NullPointerException. Cloning keeps the rename edits off the shared
        // cached object until the server confirms them.
        groupContact = (Contact) ContactManager.getInstance().getContact(StringUtils.toLong(groupId)).clone();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on the notice, search, picker and
        // transfer screens. Each reload shows the progress dialog again.
        loadGroupInfo();
    }

    @Override
    protected void onDestroy() {
        // The address book is synced before unregistering, so cache changes made here, such as a
        // rename, can be propagated.
        ContactManager.getInstance().syncAddressBook();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        showMoreText = (TextView) findViewById(R.id.show_more_text);
        setTitle(R.string.chat_group_info);
        groupNameText = (TextView) findViewById(R.id.chat_group_name);
        groupNameArrow = findViewById(R.id.group_name_arrow);
        btnDeleteExit = (Button) findViewById(R.id.btn_delete_exit);
        btnDeleteExit.setOnClickListener(this);
        groupNameLayout = findViewById(R.id.groupname_layout);
        pinnedSwitch = (SwitchCompat) findViewById(R.id.pinned_onoff);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_onoff);
        transferOwnerLayout = (LinearLayout) findViewById(R.id.transfer_owner);
        groupUserLayout = (LinearLayout) findViewById(R.id.group_user_layout);
        groupQrcodeLayout = (LinearLayout) findViewById(R.id.group_qrcode_layout);
        groupNoticeText = (TextView) findViewById(R.id.group_notice_message);
        goToProjectLayout = (LinearLayout) findViewById(R.id.go_to_project);
        goToProjectLayout.setOnClickListener(this);
        // The project entry is visible only when the preferences map this group to a nonzero
        // project id. The go_to_project click passes that same id on.
        goToProjectLayout.setVisibility(ChatPreferences.getProjectGroupId(groupId) != 0 ? View.VISIBLE : View.GONE);
        groupNameLayout.setOnClickListener(this);
        findViewById(R.id.group_document_layout).setOnClickListener(this);
        findViewById(R.id.clear_history_layout).setOnClickListener(this);
        findViewById(R.id.show_more).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        findViewById(R.id.transfer_owner).setOnClickListener(this);
        findViewById(R.id.group_qrcode_layout).setOnClickListener(this);
        findViewById(R.id.group_notice_layout).setOnClickListener(this);
        // The click listener runs after the switch has toggled, so isChecked already holds the
        // state the user wants.
        pinnedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("M10486");
                setPinned(pinnedSwitch.isChecked());
            }
        });
        // Because of the inversion, a newly checked switch sends notify=false, and a newly
        // unchecked one sends notify=true.
        notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("M10485");
                setNotify(!notifySwitch.isChecked());
            }
        });
    }

    /**
     * The transfer screen posts the updated group JSON, which is bound directly without another
     * GET. A null payload leaves the page as it is.
     */
    public void onEventMainThread(ChatTransferOwnerActivity.TransferSuccessEvent event) {
        if (event.resultData != null) {
            bindGroupInfo(event.resultData);
        }
    }

    /**
     * Refreshes every view that depends on the group response and stores isOwner, ownerId, members
     * and groupNotice for the click handlers. Both the initial load and the transfer event call
     * it.
     */
    private void bindGroupInfo(JSONObject resultData) {
        String fullname = JsonUtils2.getString(resultData, "fullname");
        groupNameText.setText(fullname);

        isOwner = false;
        String groupNoticeStr = JsonUtils2.getString(resultData, "groupNotice");
        // A missing notice hides the text, and so does a notice whose content is empty. The parsed
        // groupNotice follows the latest response so it can be handed to the notice page.
        if (TextUtils.isEmpty(groupNoticeStr)) {
            groupNotice = null;
            groupNoticeText.setVisibility(View.GONE);
        } else {
            groupNotice = JsonUtils2.fromJsonString(groupNoticeStr, GroupNotice.class);
            groupNoticeText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(groupNotice.getContent())) {
                groupNoticeText.setVisibility(View.GONE);
            } else {
                groupNoticeText.setText(groupNotice.getContent());
            }
        }

        // The string form is checked against the current account, and the long form is kept for
        // comparing ids of member contacts.
        String ownerIdStr = JsonUtils2.getString(resultData, "ownerId");
        ownerId = StringUtils.toLong(ownerIdStr);
        // 群主
        if (Account.getInstance().isCurrentUserId(ownerIdStr)) {
            // The owner keeps the button's layout text for dissolving and can transfer ownership.
            // Everyone else gets the exit label and cannot open the rename dialog.
            btnDeleteExit.setVisibility(View.VISIBLE);
            transferOwnerLayout.setVisibility(View.VISIBLE);
            isOwner = true;
        } else {
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            btnDeleteExit.setVisibility(View.VISIBLE);
            btnDeleteExit.setText(R.string.exit_group);
            transferOwnerLayout.setVisibility(View.GONE);
            isOwner = false;
        }

        // Checked after ownership, so for a type "11" group even the owner loses rename, transfer
        // and QR code. The button becomes INVISIBLE, keeping its space, and is also disabled.
        if ("11".equals(targetType)) {
            transferOwnerLayout.setVisibility(View.GONE);
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            btnDeleteExit.setEnabled(false);
            btnDeleteExit.setVisibility(View.INVISIBLE);
            groupQrcodeLayout.setVisibility(View.GONE);
        } else if ("1".equals(targetType)) {
            groupQrcodeLayout.setVisibility(View.VISIBLE);
        }

        // Each array entry is read as a string by index. Ids that do not resolve to a valid
        // contact are dropped, so three ids with one unknown give a count label of "2".
        final JSONArray userIds = JsonUtils2.getJSONArray(resultData, "userIds");
        members.clear();
        for (int i = 0; i < userIds.length(); i++) {
            Contact contact = Contact.fromId(JsonUtils2.getString(userIds, i + ""));
            if (Contact.isValidContact(contact)) {
                members.add(contact);
            }
        }
        setTitle("群资料");
        showMoreText.setText(String.valueOf(members.size()));
        showMembers(members);

        // The notify value below is inverted into the switch, so notify=true leaves the switch
        // unchecked.
        boolean pinned = JsonUtils2.getBoolean(resultData, "pinned");
        pinnedSwitch.setChecked(pinned);
        boolean notify = JsonUtils2.getBoolean(resultData, "notify");
        notifySwitch.setChecked(!notify); // 与初始定义相反
    }

    /**
     * 请求群资料并刷新页面
     */
    private void loadGroupInfo() {
        // The dialog is dismissed in the callback on both the success path and the error path.
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                dismissDialog();
                if (error == null) {
                    // 获取到群资料信息
                    bindGroupInfo(resultData);
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        PelvaraRestClient.getWithResultCallback(this, "chats/" + groupId, null, resultCallback);
    }

    /**
     * 展示群成员
     */
    private void showMembers(List<Contact> members) {
        // With no members there is nothing to render, and the layout is not cleared.
        if (members == null || members.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Up to five slots are used. When the add button takes the first one, four remain, so an
        // owner with ten members sees the add button plus the first four members.
        int maxCount = 5;
        final int size = members.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 宽度
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        groupUserLayout.removeAllViews();
        // The add button takes the add_btn id so that onClick routes it to the member picker like
        // the static add button.
        if (isOwner && !"11".equals(targetType)) {
            // 添加“增加”按钮
            View v = inflater.inflate(R.layout.group_user_item, groupUserLayout, false);
            v.setId(R.id.add_btn);
            SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.user_photo);
            imageView.setImageURI(Uri.parse("res:///2130838224"));
            v.setLayoutParams(layoutParams);
            v.setOnClickListener(this);
            groupUserLayout.addView(v);
            maxCount = 4;
        }
        for (int i = 0; i < maxCount; i++) {
            View v = inflater.inflate(R.layout.group_user_item, groupUserLayout, false);
            // With fewer members than slots, the loop inflates the remaining slots, hides them and
            // skips them without adding them to the layout.
            if (i >= size) {
                v.setVisibility(View.INVISIBLE);
                continue;
            }
            SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.user_photo);
            TextView userNameText = (TextView) v.findViewById(R.id.user_name);
            ImageView roleImage = (ImageView) v.findViewById(R.id.user_role_icon);
            final Contact item = members.get(i);
            // Each tile captures its own contact and opens that contact's detail page by string
            // id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        UserContactDetailActivity.runActivity(ChatGroupInfoActivity.this, item.getSId());
                    }
                }
            });
            // The role icon marks the group owner's tile.
            if (item != null && ownerId == item.getId()) {
                roleImage.setVisibility(View.VISIBLE);
            }
            // A null contact falls back to a bundled placeholder image and an empty name.
            // Otherwise the small-size avatar URL is loaded.
            imageView.setImageURI(item == null ? Uri.parse("res:///2130839187") : Uri.parse(ImageUtil.getImageUrl(item.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            userNameText.setText(item == null ? "" : item.getFullName());
            v.setLayoutParams(layoutParams);
            groupUserLayout.addView(v);
        }
    }

    /**
     * 添加群成员
     *
     * @param userIds 加入群的成员Id列表
     */
    private void addMembers(ArrayList<String> userIds) {
        // Posts the selected ids to the group endpoint. On success the whole group is reloaded, so
        // member tiles, count and ownership come from the server rather than from the local
        // selection.
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                dismissDialog();
                if (error == null) {
                    loadGroupInfo();
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        JSONObject object = new JSONObject();
        // String ids are converted to longs and then built into the JSON id form the server
        // expects.
        JsonUtils2.putObject(object, "userIds", Contact.buildJsonIds(Contact.toLongIds(userIds)));
        PelvaraRestClient.postWithResultCallback(this, "group/" + groupId, null, object.toString(), resultCallback);
    }

    /**
     * 重命名群
     */
    private void renameGroup(final String name) {
        // The progress dialog stays up until the rename callback runs. The dialog's input callback
        // has already rejected an empty name.
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                dismissDialog();
                if (error == null) {
                    // The label changes only after the server confirms, so a failed rename keeps
                    // the old name on screen.
                    groupNameText.setText(name);
                    AppHelper.showToast("修改成功");
                    // 更新本地Contact的群名，更新群名片的群名
                    if (Contact.isValidContact(groupContact)) {
                        groupContact.setName(name);
                        ContactManager.getInstance().putContact(groupContact);
                    }
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        ChatUpdateApi.renameChat(this, groupId, name, resultCallback);
    }

    /**
     * 群置顶
     *
     * @param pinned true: 置顶; false: 取消置顶
     */
    private void setPinned(final Boolean pinned) {
        // No progress dialog is shown, because the switch already shows the new state while the
        // request runs.
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                if (error == null) {
                    // The local chat list is updated only after the server accepts the change. On
                    // error the switch is set back to its previous state.
                    ChatListManager.getInstance().setPinned(pinned, groupId);
                    AppHelper.showToast("设置成功");
                } else {
                    // pinned is the new state, so !pinned puts the switch back where it was before
                    // the click.
                    pinnedSwitch.setChecked(!pinned);
                    AppHelper.showToast(error);
                }
            }
        };
        ChatUpdateApi.updateChatSettings(this, groupId, pinned, null, resultCallback);
    }

    /**
     * 群提醒开关
     *
     * @param notify true: 开; false: 关
     */
    private void setNotify(final Boolean notify) {
        // The notify argument is the server's meaning, which is the inverse of the switch.
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                if (error == null) {
                    // The local chat list stores the server-side notify value, not the switch
                    // state.
                    ChatListManager.getInstance().setNotify(notify, groupId);
                    AppHelper.showToast("设置成功");
                } else {
                    // Worked case: the switch is unchecked (notify on), the user clicks, it
                    // becomes checked and notify=false is sent. On error, setChecked(false)
                    // unchecks it again.
                    notifySwitch.setChecked(notify);
                    AppHelper.showToast(error);
                }
            }
        };
        ChatUpdateApi.updateChatSettings(this, groupId, null, notify, resultCallback);
    }

    /**
     * 成员退出群聊
     */
    private void exitGroup() {
        // Sends a POST to the leave endpoint with no body. The same local broadcast as dissolve
        // closes the open chat page before this screen finishes.
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                dismissDialog();
                if (error == null) {
                    Toast.makeText(ChatGroupInfoActivity.this, R.string.exit_group_success, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast(new Intent("crm.weibangong.ai.action.finishchatpage"));
                    finish();
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        PelvaraRestClient.postWithResultCallback(this, "chats/" + groupId + "/leave", null, null, resultCallback);
    }

    /**
     * 群主解散群聊
     */
    private void dissolveGroup() {
        // Dissolving uses a DELETE on the chat resource. Success closes the chat page through a
        // local broadcast and then finishes.
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultData, JSONArray resultDataArray, String traceId) {
                dismissDialog();
                if (error == null) {
                    Toast.makeText(ChatGroupInfoActivity.this, "群组解散成功", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast(new Intent("crm.weibangong.ai.action.finishchatpage"));
                    finish();
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        PelvaraRestClient.deleteWithResultCallback(this, "chats/" + groupId, null, null, resultCallback);
    }

    @Override
    public boolean onSelect(final List<Long> members, int type) {
        AppHelper.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                addMembers(Contact.toStringIds(members));
            }
        }, 20L);
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_btn:
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加群组成员", this);
                // Current members are passed as gray ids so the picker shows them as already
                // selected.
                param.selectedGrayIds = Contact.extractIds(members);
                ContactBookActivity.runActivity(this, param);
                break;
            case R.id.clear_history_layout:
                // Clearing history only shows a toast here and deletes nothing.
                Toast.makeText(this, R.string.clear_group_history, Toast.LENGTH_SHORT).show();
                break;
            case R.id.show_more:
                // The search page gets the member ids, owner flag, owner id and target type so it
                // can apply the same permission rules.
                GroupUserSearchActivity.navGroupUserSearchActivity(this, groupId, Contact.extractStringIds(members), isOwner, ownerId, targetType);
                break;
            case R.id.groupname_layout:
                // The dialog is prefilled with the current name. The false flag tells the dialog
                // library to refuse empty input, and the callback checks for empty input again
                // before renaming.
                new MaterialDialog.Builder(this)
                        .title(R.string.input_group_title)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.confirm)
                        .negativeText("取消")
                        .input("", groupNameText.getText().toString(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!TextUtils.isEmpty(input)) {
                                    renameGroup(input.toString());
                                } else {
                                    AppHelper.showToast("群名称不能为空");
                                }
                            }
                        }).show();
                break;
            case R.id.group_qrcode_layout:
                // 群二维码
                ChatGroupQRCodeActivity.runActivity(this, groupId);
                break;
            case R.id.go_to_project:
                // 项目详情页
                new Router.Builder()
                        .setContext(this)
                        .setUrl("qywzk://project/detail")
                        .addParam("projectId", String.valueOf(ChatPreferences.getProjectGroupId(groupId)))
                        .go();
                break;
            case R.id.group_document_layout:
                // 群文档
                NetDiskNavigator.getInstance().openChatGroup(this, "群文档", "group_" + groupId);
                break;
            case R.id.group_notice_layout:
                // 进入群公告
                GroupNoticeActivity.runActivity(ChatGroupInfoActivity.this, isOwner, StringUtils.toLong(groupId), JsonUtils2.toJsonString(groupNotice));
                break;
            case R.id.transfer_owner:
                transferOwner();
                break;
            case R.id.btn_delete_exit:
                // Ownership decides between dissolving and leaving, and either action runs only
                // after its confirm dialog is accepted.
                if (isOwner) {
                    new MaterialDialog.Builder(this)
                            .content(getString(R.string.delete_group_confirm))
                            .positiveText(getString(R.string.confirm_dismiss))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dissolveGroup();
                                }
                            })
                            .build()
                            .show();
                } else {
                    new MaterialDialog.Builder(this)
                            .content(getString(R.string.exit_group_confirm))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    exitGroup();
                                }
                            })
                            .build()
                            .show();
                }
                break;
        }
    }

    /**
     * 转移群主
     */
    private void transferOwner() {
        // Builds the new-owner picker: members sorted by pinyin name, with the current owner
        // removed, handed to the transfer screen along with the group id.
        ContactListConfig config = ContactListConfig.createCallRecord();
        config.title = "选择新群主";
        config.activityClass = ChatTransferOwnerActivity.class;

        ArrayList<Contact> dataList = new ArrayList<>();
        dataList.addAll(members);
        Contact.sortByPinyinName(dataList);
        ArrayList<Long> mIds = new ArrayList<>();
        for (Contact contact : dataList) {
            // Compares the contact id against the ownerId from the last response. The owner is
            // never offered as a candidate for the transfer.
            if (contact.getId() != ownerId) { // 排除群主自己
                mIds.add(contact.getId());
            }
        }

        config.selectedIds = mIds;
        ChatTransferOwnerActivity.TransferTarget target = new ChatTransferOwnerActivity.TransferTarget();
        target.groupId = groupId;
        // The contact resolved from the group id must exist, since getFullName is called on it
        // directly.
        target.ownerName = Contact.fromId(groupId).getFullName();
        config.extra = target;
        ChatTransferOwnerActivity.runActivity(this, config);
    }
}
