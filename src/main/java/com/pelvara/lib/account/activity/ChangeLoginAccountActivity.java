/*
 * Lets the user move the login to another mobile number: the user asks for a code for the new
 * number, types it, and submits both. sendCode sends the code request and starts the
 * button countdown; submitNewMobile checks the fields and posts the number, the code and any
 * password the launcher passed in. Server errors land in noticeView, which gaining focus and every
 * edit clear. On the first window focus a company popup appears when the account has more than one
 * company.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.views.CompanyPopupWindow;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginAccountActivity extends BaseActivity implements TextWatcher,View.OnFocusChangeListener{

    // 暗示该页面入口是来自 更换登录账号/手机号
    public static int mFromChangeAccount = 2;

    private EditText accountInput;
    private EditText codeInput;
    private CountdownButton sendCodeButton;
    private TextView noticeView;

    /**
     * Request code used by actionForResult; RESULT_CODE is the result set after a successful
     * update.
     */
    public static final int REQUEST_CODE = 1;

    public static final int RESULT_CODE = 2;

    /**
     * Keeps the company popup to the first time the window gains focus.
     */
    private boolean firstFocus = true;

    /**
     * context must be an Activity, since it is cast to start this screen for a result; a null or
     * empty password is left out of the update request.
     */
    public static void actionForResult(Context context, String password) {
        Intent intent = new Intent(context, ChangeLoginAccountActivity.class);
        intent.putExtra("password", password);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_login_account);
        initToolbar2();

        accountInput = (EditText) findViewById(R.id.edittext_login_account);
        codeInput = (EditText) findViewById(R.id.edittext_validation);
        noticeView = (TextView) findViewById(R.id.wrong_notice);
        sendCodeButton = (CountdownButton) findViewById(R.id.countDownBtn);
        sendCodeButton.setEnabled(true);
        setTitle(R.string.change_login_account_title);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("M10029");
                sendCode();
            }
        });

        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("M10031");
                submitNewMobile();
            }
        });

        accountInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);

        accountInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);

        //输入框监听
        StatisticFacade.trackTextChange(accountInput, "M10028");
        StatisticFacade.trackTextChange(codeInput, "M10030");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on window focus rather than in onCreate because the popup is anchored to the
        // window's decor view; firstFocus stops it from reappearing whenever focus returns.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            int companySize = Account.getInstance().getCompanySize();
            if(companySize > 1) {
                CompanyPopupWindow popupWindow = new CompanyPopupWindow(this, companySize, mFromChangeAccount);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    private void submitNewMobile() {
        // The number must be non-empty and at least 11 characters long; longer input passes.
        if (TextUtils.isEmpty(accountInput.getText().toString())
                || accountInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            // The code is checked only for emptiness.
            Toast.makeText(this, R.string.validation, Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", accountInput.getText().toString());
                jsonObject.put("code", codeInput.getText().toString());

                // The password extra is sent only when non-empty.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
                    jsonObject.put("password", getIntent().getStringExtra("password"));
                }
            } catch (JSONException e) {
                // On a JSONException the request is still sent with the fields put so far.
                e.printStackTrace();
            }
            PelvaraRestClient.postWithResultCallback(this, "user/updatemobile", null, jsonObject.toString(), new ResponseCallback<WbgResponse<Void>>() {

                @Override
                public void onError(String code, String msg) {
                    // The server message is shown inline in noticeView, not as a toast.
                    noticeView.setText(msg);
                }

                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    Toast.makeText(ChangeLoginAccountActivity.this, R.string.update_loginaccount_success, Toast.LENGTH_SHORT).show();
                    // The activity stays open after success; the result is kept for when it
                    // finishes.
                    setResult(RESULT_CODE);
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });

        }
    }


    private void sendCode() {
        // Same length rule as for submission.
        if (TextUtils.isEmpty(accountInput.getText().toString())
                || accountInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        } else {

            showDialog();

            // The body is the single field "mobile", serialised by JsonUtils.
            Map<String, String> params = Collections.singletonMap("mobile", accountInput.getText().toString());
            PelvaraRestClient.postWithResultCallback(this, "user/verifycode", null, JsonUtils.toJsonString(params), new ResponseCallback<WbgResponse<Void>>() {

                @Override
                public void onFinish() {
                    dismissDialog();
                }

                @Override
                public void onError(String code, String msg) {
                    noticeView.setText(msg);
                }

                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    // The countdown starts only after the server accepts the request, not on the
                    // tap itself.
                    sendCodeButton.startCountDown();
                    noticeView.setText(R.string.verifycode_notice);
                }
            });

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Together with afterTextChanged this removes a stale error as soon as the user returns to
        // either field.
        if (hasFocus) {
            noticeView.setText("");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for both inputs, since the activity is the TextWatcher of each.
        noticeView.setText("");
    }

}
