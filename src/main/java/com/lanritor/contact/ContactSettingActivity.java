/*
 * Shows management actions for one contact: edit details, open the admin-range screen, toggle the
 * enabled status, and delete. Whether the switch and delete button are usable depends on the
 * user's status, on whether the user is the signed-in account, and on whether the viewer or the
 * user is root or admin. Status changes go through updateStatus as a PUT on the contact record.
 * The local UserObj and the contact modified flag change only after the server accepts.
 */
package com.lanritor.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑联系人
 */

public class ContactSettingActivity extends BaseActivity implements View.OnClickListener{
    public static final String INTENT_USER = "user";
    /**
     * Request code used when this screen is started for a result; onBackPressed sets RESULT_OK.
     */
    public static final int REQUSTCODE = 1001;
    private SwitchCompat enableSwitch;
    private Button deleteButton;
    private UserObj user;

    private LinearLayout editContactRow;
    private LinearLayout setAdminRow;

    /**
     * context must be an Activity, because it is cast to one to start for a result.
     */
    public static void ActionContactSettingItentForresult(Context context, UserObj contactInfo) {
        Intent intent = new Intent(context, ContactSettingActivity.class);
        intent.putExtra(INTENT_USER, contactInfo.getSId());
        ((Activity) context).startActivityForResult(intent,REQUSTCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_setting_layout);
        initToolbar2();
        user = UserObj.fromUserId((String) getIntent().getSerializableExtra("user"));
        initViews();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private void initViews() {
        setTitle(R.string.contact_edit_title);
        editContactRow = (LinearLayout) findViewById(R.id.btn_edit_contact);
        setAdminRow = (LinearLayout) findViewById(R.id.ll_set_admin);
        enableSwitch = (SwitchCompat) findViewById(R.id.start_using_switch);
        deleteButton = (Button) findViewById(R.id.delete_contact);
        editContactRow.setOnClickListener(this);
        setAdminRow.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Every touch is consumed, so the switch never flips by itself. On release it requests the
        // opposite status: 2 requests "1", and any other value requests "2". The switch moves only
        // after the server succeeds.
        enableSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String status = StringUtils.toInt(user.getStatus()) == 2 ? "1" : "2";
                    updateStatus(status);
                }
                return true;
            }
        });
        // Status 0 disables the switch, 1 shows it on, and 2 shows it off. Any other value leaves
        // the switch as laid out.
        switch (StringUtils.toInt(user.getStatus())) {
            case 0:
                enableSwitch.setEnabled(false);
                break;
            case 1:
                enableSwitch.setChecked(true);
                break;
            case 2:
                enableSwitch.setChecked(false);
                break;
        }

        // The signed-in user cannot disable or delete their own account here.
        if(Account.getInstance().isCurrentUserId(user.getSId())){
            enableSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }

        boolean myAdmin = false;
        // The viewer counts as admin here only if their own contact is a user with isRoot; only
        // then is the set-admin row shown.
        Contact me = ContactManager.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));
        if (me.isUser() && ((UserObj) me).isRoot()) {
            myAdmin = true;
        }
        if (myAdmin) {
            findViewById(R.id.ll_set_admin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_set_admin).setVisibility(View.GONE);
        }
        // A root user can never be deleted from this screen, and an admin can be deleted only when
        // the account is root.
        if (user.isRoot() || (user.isAdmin() && !Account.getInstance().isRoot())) {
            deleteButton.setEnabled(false);
        }
        // A viewer who is not root cannot toggle or delete any admin or root user.
        if (!myAdmin && (user.isAdmin() || user.isRoot())) {
            enableSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }
    }
    @Override
    public void onClick(View v) {
        if (v == editContactRow){
            UserDetailsEditActivity.actionUserDetailsEdit(this, user.getSId());
        }else if(v == setAdminRow){

            ContactSetAdminActivity.runActivity(this, user.getSId());
        }else if(v == deleteButton){
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .content("确定删除该用户?")
                    .positiveText(getString(R.string.delete))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // Deletion is expressed as status "3", which updateStatus treats as a
                            // request to close the screen on success.
                            updateStatus("3");
                        }
                    }).build();
            dialog.show();
        }
    }

    /**
     * Sends {"status": status} as a PUT to contacts/<sid>. On success, status 3 marks the user and
     * closes the screen. Otherwise the switch is set from the old status (1 turns it off, 2 turns
     * it on), which matches the new value, and only then is the user's status overwritten. Errors
     * show a toast, and the progress dialog is dismissed in onFinish in both cases.
     */
    private void updateStatus(final String status) {
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.put(this, String.format("contacts/%s", user.getSId()), null, params.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(final String dropErrorCode, final String errorMsg) {
                Toast.makeText(ContactSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                showToast(R.string.setting_ok);
                if (StringUtils.toInt(status) == 3) {
                    user.setStatus(status);
                    Contact.setModifiedFlag();
                    finish();
                } else {
                    switch (StringUtils.toInt(user.getStatus())) {
                        case 1:
                            enableSwitch.setChecked(false);
                            break;
                        case 2:
                            enableSwitch.setChecked(true);
                            break;
                    }
                    user.setStatus(status);
                    Contact.setModifiedFlag();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
