/*
 * Lets a signed-in user set a new password. The caller passes the old password in the intent, and
 * the user types the new password twice. The finish button runs changePassword, which validates
 * both fields and then posts the old and new passwords to profile/password. Each edit in either
 * field runs checkPasswordChars, which opens a warning dialog at the first disallowed character.
 * On the first focus gain, a company popup opens if the account has more than one company, and a
 * successful change ends with Account.doLogout.
 */
package com.pelvara.lib.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.account.views.CompanyPopupWindow;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    private EditText newPasswordEdit, confirmPasswordEdit;
    /**
     * Request code that actionForResult starts this screen with, so the caller can recognise the
     * result in its onActivityResult.
     */
    public static final int REQUEST_CODE = 3;
    public static final int RESULT_CODE = 4;
    private String oldPassword;
    /**
     * Lets onWindowFocusChanged consider the company popup only on the first focus gain, not each
     * time the window regains focus, such as after a dialog closes.
     */
    private boolean shouldShowCompanyDialog = true;

    /**
     * Passed to CompanyPopupWindow as its third argument; the field is static and not final, so a
     * change made anywhere is seen by every later popup.
     */
    public static int mFromChangePwd = 1;

    /**
     * context must be an Activity, because it is cast to one to call startActivityForResult.
     */
    public static void actionForResult(Context context, String oldPwd) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        intent.putExtra("oldPassword", oldPwd);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        initToolbar2();
        setTitle(R.string.change_password);
        this.findViewById(R.id.finish_btn).setOnClickListener(new FinishClickListener());
        newPasswordEdit = (EditText) findViewById(R.id.passwordnew);
        confirmPasswordEdit = (EditText) findViewById(R.id.checkpasswordnew);

        EditText loginAccountEdit = (EditText) findViewById(R.id.edittext_login_account);
        loginAccountEdit.setText(Account.getInstance().getLoginAccount());
        // Held until profilemodifyExec sends it; it is null if the screen was started without the
        // extra.
        oldPassword = getIntent().getStringExtra("oldPassword");

        // One watcher serves both fields, which works because it reads only the changed text s and
        // keeps no per-field state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the field's whole current text, so characters typed earlier are checked
                // again on every change.
                checkPasswordChars(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);

        StatisticFacade.trackTextChange(newPasswordEdit, "M10034");
        StatisticFacade.trackTextChange(confirmPasswordEdit, "M10035");
    }

    //检查密码输入的字符
    void checkPasswordChars(CharSequence s) {
        // Scans in order and stops at the first disallowed character, so one change opens at most
        // one dialog: for "ab#c$" it stops at '#'. Length is not checked here; a later edit that
        // still contains the character opens the dialog again.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            //密码支持6~20位字母（区分大小写）、数字或“_”
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                continue;
            }
            // No button callbacks are attached, so the typed text is left as it is whichever
            // button is pressed.
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .content("请勿输入特殊字符，密码支持6~20位字母（区分大小写）、数字或“_” ")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel)).build();
            materialDialog.show();
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && shouldShowCompanyDialog) {
            shouldShowCompanyDialog = false;
            // The popup opens only for two or more companies; a size of 0 or 1 shows nothing.
            int companySize = Account.getInstance().getCompanySize();
            if (companySize > 1) {
                CompanyPopupWindow companyPopupWindow = new CompanyPopupWindow(this, companySize, mFromChangePwd);
                // Showing it from a focus change means the decor view is already attached to a
                // window, which showAtLocation needs.
                companyPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Submits the password change. The checks run in order: both fields
     * filled, new password valid, confirmation valid, then both equal, with the first failure
     * shown as a toast.
     */
    public void changePassword() {
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Emptiness is checked first, so an empty field is reported with this message rather than
        // with a strength error.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.change_pwd, Toast.LENGTH_SHORT).show();
            return;
        }

        // checkPasswordStrength returns 0 for an acceptable password, or else a string resource id
        // whose text is shown after the field's label.
        final int passwordCheck = AccountUtil.checkPasswordStrength(newPassword);
        if (passwordCheck != 0) {
            Toast.makeText(this, "新密码：" + getResources().getString(passwordCheck), Toast.LENGTH_SHORT).show();
            return;
        }
        final int confirmPasswordCheck = AccountUtil.checkPasswordStrength(confirmPassword);
        if (confirmPasswordCheck != 0) {
            Toast.makeText(this, "确认新密码：" + getResources().getString(confirmPasswordCheck), Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs only after both passwords passed the strength check, so a mismatch is reported only
        // for two passwords that are each valid.
        if (!confirmPassword.equals(newPassword)) {
            Toast.makeText(this, R.string.change_error, Toast.LENGTH_SHORT).show();
            return;
        }
        profilemodifyExec(oldPassword, newPassword);
    }

    /**
     * updatepwd
     */
    public void profilemodifyExec(String oldPwd, String newPwd) {
        // The progress dialog opened here is closed in both callbacks: directly on error, and
        // inside the UI-thread runnable on success.
        showDialog();

        JSONObject params = new JSONObject();
        try {
            // put with a non-null key and string values does not throw here, so the catch only
            // logs.
            params.put("fullname", Account.getInstance().getUserName());
            params.put("oldPassword", oldPwd);
            params.put("newPassword", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithJsonCallback(this, "profile/password", null, params.toString(),
                new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String msg) {
                        dismissDialog();
                        Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ChangePwdActivity.this, R.string.update_password_success, Toast.LENGTH_SHORT).show();
                        AndroidUtils.hideKeyboard(ChangePwdActivity.this);
                        // Dismissing the dialog and calling doLogout are posted to the UI thread
                        // together, so they run in that order on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                Account.doLogout(ChangePwdActivity.this);
                            }
                        });
                    }
                });

    }

    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The event is recorded before validation, so it is counted even when changePassword
            // rejects the input.
            StatisticFacade.trackCustomEvent("M10036");
            changePassword();
        }
    }
}
