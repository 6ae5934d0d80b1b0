/*
 * Lets the user pick a contact to become the new owner of a group, reusing the contact list
 * screen. A click on a user checks for a TransferTarget in options.extra and a usable account,
 * asks for confirmation, then posts the transfer to the server. On success it updates the local
 * group, posts a TransferSuccessEvent, shows a success dialog and syncs the address book; the
 * dialog's callback closes both the calling screen and this one. Rows are drawn through
 * ContactUserHolder.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.AttendanceInfoDialog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactListActivity;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTransferOwnerActivity extends ContactListActivity {

    /**
     * Passed in as options.extra; groupId names the group to transfer, and ownerName appears in
     * the confirmation prompt.
     */
    public static class TransferTarget {
        public String groupId;
        public String ownerName;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    /**
     * activity is the list screen that owns the loading dialog. The dialog is dismissed before the
     * result is checked, so it closes on both success and error.
     */
    private void transferGroupOwner(final String groupId, final String userId, final ContactListActivity activity) {
        activity.showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray array, String rspStr) {
                activity.dismissDialog();
                if (error == null) {
                    // The local group is changed only after the server accepts the transfer, so a
                    // failed request leaves the cached owner as it was.
                    GroupObj group = GroupObj.fromGroupId(groupId);
                    group.transferOwner(StringUtils.toLong(userId));

                    TransferSuccessEvent event = new TransferSuccessEvent();
                    event.resultData = data;
                    // EventBus.getDefault().post posts the event to subscribers.
                    EventBus.getDefault().post(event);

                    AttendanceInfoDialog.showAttendance("转让成功", R.drawable.ic_checked, new Runnable() {
                        @Override
                        public void run() {
                            // When the request came from another ContactListActivity, that one is
                            // finished too; when it is this activity, the single finish is enough.
                            if (activity != ChatTransferOwnerActivity.this) {
                                activity.finish();
                            }
                            finish();
                        }
                    });
                    ContactManager.getInstance().syncAddressBook();
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        String url = "group/transfer/" + groupId + "/" + userId;
        PelvaraRestClient.postWithResultCallback(this, url, null, null, resultCallback);
    }

    public static class TransferSuccessEvent {
        public JSONObject resultData;
    }

    @Override
    public void OnClickContact(final Contact contact, final Context context) {
        // Without a TransferTarget as extra, clicks do nothing.
        if (options.extra == null || (!(options.extra instanceof TransferTarget))) {
            return;
        }
        // The cast expects only UserObj contacts here; any other Contact type would throw
        // ClassCastException.
        UserObj user = (UserObj) contact;
        if (user.isBlocked() || user.isDeleted()) {
            AppHelper.showToast("该账号已被停用，无法转移");
            return;
        }
        final TransferTarget targetGroup = (TransferTarget) options.extra;
        String prompt = "确定将 " + targetGroup.ownerName + " 转让给 "
                + contact.getFullName() + "?";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(prompt)
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // The click context is cast to ContactListActivity and passed on, so it is
                        // the screen that shows the loading dialog and is finished on success.
                        transferGroupOwner(targetGroup.groupId, contact.getSId(), (ContactListActivity) context);
                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    protected View getUserItemView(final Contact contact, View parent,
                                   ViewGroup parentView, LayoutInflater factory) {
        final ContactUserHolder holder;
        // A recycled row already carries its ContactUserHolder as tag; a new row is inflated and
        // given a fresh holder.
        if (parent != null) {
            holder = (ContactUserHolder) parent.getTag();
        } else {
            parent = factory.inflate(
                    R.layout.contacts_item_new,
                    parentView, false);
            parent.setTag(holder = new ContactUserHolder(parent));
        }
        // Only UserObj contacts are bound; any other contact gets the row as inflated or recycled.
        // For users, the manager tag is always hidden and the underline always shown.
        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            holder.bindUser(user, false);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            holder.mManagerView.setVisibility(View.GONE);
            hideCheckBox(holder.mCheckBox, user);
            holder.mUnderlineView.setVisibility(View.VISIBLE);
        }
        return parent;
    }

    static class ContactUserHolder {
        @BindView(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @BindView(R.id.mDepartText)
        TextView mDepartText;
        @BindView(R.id.photo_layout)
        RelativeLayout photoLayout;
        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.mStatusIcon)
        ImageView mStatusIcon;
        @BindView(R.id.row_layout)
        RelativeLayout rowLayout;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;
        @BindView(R.id.mManagerView)
        TextView mManagerView;

        ContactUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * With showBlock true, the job title and status icon are hidden. This screen passes false,
         * so both are filled in: the title is hidden when empty, and the icon is hidden when
         * getStatusIconRes returns 0.
         */
        void bindUser(UserObj user, boolean showBlock) {
            if (TextUtils.isEmpty(user.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(user.getFullName());
            }
            if (showBlock) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(user.getJobTitle());
                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int statusIconRes = getStatusIconRes(user);
                if (statusIconRes != 0) {
                    mStatusIcon.setImageResource(statusIconRes);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }
            // A non-focusable checkbox leaves focus and item clicks to the list row.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        int getStatusIconRes(UserObj user) {
            // The checks run in a fixed order (root, unactivated, blocked, admin) and the first
            // match wins, so a blocked admin gets the blocked icon. A result of 0 means no icon.
            return user.isRoot() ? R.drawable.contact_status_root :
                    user.isUnActivated() ? R.drawable.contact_status_unactivated :
                            user.isBlocked() ? R.drawable.contact_status_block :
                                    user.isAdmin() ? R.drawable.contact_status_admin : 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
