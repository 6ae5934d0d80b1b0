/*
 * Shows a chat group's notice and lets the group owner edit and post it. runActivity packs the
 * owner flag, the group id and the notice JSON into the intent, and initViews reads them
 * back to choose between the empty layout and the filled one. bindNotice binds the notice
 * views. enterEditMode unlocks the text and switches the menu to its submit item, and submitNotice
 * posts the text and saves it locally on success. The optionsMenu, notice and noticeEditText
 * fields are shared across these steps, and each is null until the step that sets it has run.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.UserObj;
import com.lanritor.contact.ContactManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNoticeActivity extends BaseActivity {

    private LinearLayout noNoticeLayout;
    private LinearLayout hasNoticeLayout;
    private EditText noticeEditText;
    private SimpleDraweeView avatarView;
    private TextView timeView;
    private TextView fullNameView;
    private LinearLayout titleMessageLayout;

    /**
     * Read from the intent; only when true does menu item 0 appear at creation or item 1 appear in
     * edit mode.
     */
    private boolean isOwner = false;
    private long groupId;
    /**
     * Parsed from the intent, replaced by a fresh one in enterEditMode when absent or empty, and
     * given the posted text after a successful submit.
     */
    private GroupNotice notice;

    /**
     * Stays null until onCreateOptionsMenu runs, so setMenuItemVisible and setMenuItemEnabled do
     * nothing before then.
     */
    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initViews();

        initToolbar2();
        setTitle("群公告");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.notice_menu, menu);
        // onCreate has already read isOwner from the intent, so item 0 shows only for the owner;
        // item 1 stays hidden until enterEditMode.
        setMenuItemVisible(0, isOwner);
        setMenuItemVisible(1, false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                enterEditMode();
                break;
            case R.id.submit:
                submitNotice();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Prompts only when the edit box was bound and its text differs from the stored notice; a
        // null noticeEditText means no notice view was ever filled, so there is nothing to
        // discard.
        if ((notice != null) && (noticeEditText != null)
                && !notice.getContent().equals(noticeEditText.getText().toString())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.giveup_this_edit);
            builder.positiveText(R.string.confirm_giveup);
            builder.negativeText(R.string.cancel_giveup);
            // Only this callback finishes the activity; otherwise the user stays on the edit
            // screen.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }

    }

    private void initViews() {
        hasNoticeLayout = (LinearLayout) findViewById(R.id.hasNotice);
        noNoticeLayout = (LinearLayout) findViewById(R.id.noNotice);
        titleMessageLayout = (LinearLayout) findViewById(R.id.titleMessage);

        Intent intent = getIntent();
        isOwner = intent.getBooleanExtra("isOwner", false);
        // The default of 0 is what runs into a new notice's targetId when the extra is absent.
        groupId = intent.getLongExtra("groupId", 0);

        String noticeStr = intent.getStringExtra("groupNotice");
        notice = JsonUtils2.fromJsonString(noticeStr, GroupNotice.class);
        // Takes the empty layout when parsing gave null, the extra was empty, or the parsed notice
        // has no content; otherwise fills the notice views.
        if ((notice == null) || (TextUtils.isEmpty(noticeStr)) || (TextUtils.isEmpty(notice.getContent()))) {
            hasNoticeLayout.setVisibility(View.GONE);
            noNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            hasNoticeLayout.setVisibility(View.VISIBLE);
            noNoticeLayout.setVisibility(View.GONE);
            bindNotice();
        }
    }

    private void bindNotice() {
        long timeLong = notice.getUpdateTime();
        noticeEditText = (EditText) findViewById(R.id.etNotice);
        timeView = (TextView) findViewById(R.id.tvTime);
        fullNameView = (TextView) findViewById(R.id.tvFullname);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);

        // The text is set before the watcher is attached, so filling it here does not enable the
        // submit item on the first bind.
        noticeEditText.setText(notice.getContent());
        avatarView.setImageURI(notice.getAvatar());
        fullNameView.setText(notice.getFullname());
        // The update time is concatenated into its decimal string form before formatting.
        timeView.setText(DateUtils.formatDateHourMinute(timeLong + ""));

        // The notice stays read-only until enterEditMode enables it.
        noticeEditText.setEnabled(false);
        noticeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the text enables menu item 1, so submit stays greyed out until the
                // user actually types.
                setMenuItemEnabled(1, true);
            }
        });
    }

    private void enterEditMode() {
        // With no usable notice, builds one from the current user at the current time and targets
        // it at groupId, so submitNotice has a targetId to send.
        if ((notice == null) || ("".equals(notice.getContent()))) {
            UserObj obj = ContactManager.getCurrentUser();
            notice = new GroupNotice();
            notice.setContent("");
            notice.setAvatar(obj.getAvatar());
            notice.setUpdateTime(System.currentTimeMillis()); //添加时间为当前时间
            notice.setFullname(obj.getFullName());
            notice.setTargetId(groupId);
            titleMessageLayout.setVisibility(View.GONE);
        } else {
            titleMessageLayout.setVisibility(View.VISIBLE);
        }

        // Rebinding calls setText again, which fires any watcher added earlier and enables item 1;
        // disabling item 1 afterwards undoes that, so this order must be kept.
        bindNotice();
        setMenuItemVisible(0, false);
        setMenuItemVisible(1, isOwner);
        setMenuItemEnabled(1, false);

        noticeEditText.setEnabled(true);
        noticeEditText.requestFocus();
        // Puts the cursor after the existing text so edits append.
        noticeEditText.setSelection(noticeEditText.getText().length());

        hasNoticeLayout.setVisibility(View.VISIBLE);
        noNoticeLayout.setVisibility(View.GONE);
        toggleSoftKeyboard();
    }

    private void submitNotice() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "content", noticeEditText.getText().toString());
        JsonUtils2.putLong(jsonObject, "createBy", ContactManager.getCurrentUser().getId());
        JsonUtils2.putLong(jsonObject, "targetId", notice.getTargetId());

        showDialog();
        PelvaraRestClient.postWithResultCallback(this, "chats-notify", null, jsonObject.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String err, JSONObject response, JSONArray responseArray, String status) {
                dismissDialog();

                // On failure the toast shows the error and the activity stays open with the user's
                // edits intact.
                if (err != null) {
                    AppHelper.showToast(err);
                } else {
                    notice.setContent(noticeEditText.getText().toString());
                    // The stored notice takes the new content only after the server has accepted
                    // it.
                    ChatPreferences.saveGroupNotice(notice);

                    // Marks the notice for this group as unread, using groupId as a string key.
                    ChatPreferences.setGroupNoticeRead(groupId + "", false);
                    AppHelper.showToastRes(R.string.edit_group_notice_success);
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Null when no notice view was ever bound, in which case there is no keyboard focus to
        // clear.
        if (noticeEditText != null) {
            hideSoftKeyboard(noticeEditText);
        }
        super.finish();
    }

    private void setMenuItemVisible(int position, boolean visible) {
        if (optionsMenu != null) {
            MenuItem menuItem = optionsMenu.getItem(position);
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }
    }

    private void setMenuItemEnabled(int position, boolean enabled) {
        if (optionsMenu != null) {
            MenuItem menuItem = optionsMenu.getItem(position);
            if (menuItem != null) {
                menuItem.setEnabled(enabled);
            }
        }
    }

    /**
     * The extra keys must match those read in initViews; groupNotice is expected to be a
     * GroupNotice in JSON form.
     */
    public static void runActivity(Context activity, boolean isOwner, long groupId, String groupNotice) {
        Intent intent = new Intent(activity, GroupNoticeActivity.class);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupNotice", groupNotice);
        activity.startActivity(intent);
    }

}
