/*
 * Deep-linked screen that asks the logged-in user to re-enter their password and posts it to
 * "user/passwordauth". On success it opens the change-account or change-password flow, chosen by
 * the "from" extra, and passes along the password that was just verified. Whatever result the
 * follow-up screen returns, onActivityResult closes this screen.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.statistic.StatisticFacade;

import org.json.JSONException;
import org.json.JSONObject;

@DeepLink("qywzk://setting/changepwd")
public class PwdAuthActivity extends BaseActivity implements View.OnClickListener{

    private EditText passwordInput;

    //from var is a param to decide where the act from
    private String fromSource = "_change_psd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_auth);
        initToolbar2();
        passwordInput = ((EditText)findViewById(R.id.edittext_confirm_pwd));
        Intent intent = getIntent();
        if (intent.hasExtra("from")){
            fromSource = intent.getStringExtra("from");
        }

        ((TextView)findViewById(R.id.edittext_confirm_account)).setText("登录账号   " + Account.getInstance().getLoginAccount());
        setTitle(R.string.verify_password_title);

        // Submission goes through PasswordSubmitListener, not through the activity's own empty
        // onClick.
        findViewById(R.id.complete_btn).setOnClickListener(new PasswordSubmitListener());


        // Text changes in the password field are reported to statistics under a fixed event id.
        StatisticFacade.trackTextChange(passwordInput, "M10026");
    }

    @Override
    public void onBackPressed() {
        // The back event is recorded before the screen closes.
        StatisticFacade.trackCustomEvent("M10032");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 密码验证提交，如果success，跳到changepwdActivity 去重设密码
     */
    private class PasswordSubmitListener implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            // Logged on every tap, including taps rejected below for an empty field.
            StatisticFacade.trackCustomEvent("M10027");
            // Only an empty field is rejected; whitespace-only input is sent as typed.
            if (TextUtils.isEmpty(passwordInput.getText().toString())){
                Toast.makeText(PwdAuthActivity.this,"密码不能为空",Toast.LENGTH_LONG).show();
                return;
            }
            showDialog();

            JSONObject body = new JSONObject();
            // Captured once, untrimmed; both follow-up flows receive this same verified value.
            final String password = passwordInput.getText().toString();
            try {
                body.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.postWithResultCallback(PwdAuthActivity.this, "user/passwordauth", null, body.toString(), new ResponseCallback<WbgResponse<Void>>() {
                @Override
                public void onError(String code, String msg) {
                    Toast.makeText(PwdAuthActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    // The literal is compared first, so a null fromSource matches neither branch
                    // and nothing opens.
                    if ("_change_account".equals(fromSource)) {
                        // 来自更改账号的密码确认
                        ChangeLoginAccountActivity.actionForResult(PwdAuthActivity.this, password);
                    } else if ("_change_psd".equals(fromSource)) {
                        // 来自更改密码的密码确认
                        ChangePwdActivity.actionForResult(PwdAuthActivity.this, password);
                    }
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        }
    }


    /**
     * Any request or result code, including a cancel, closes this screen once the follow-up flow
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}
