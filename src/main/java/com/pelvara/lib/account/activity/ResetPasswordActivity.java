/*
 * First step of a password reset by SMS. The countdown button requests a code from
 * "verifycode/code/<mobile>". The next button posts the mobile number and the code to
 * "verifycode/verify", stores the returned token with Account.updateAccessToken, and moves on to
 * ResetPasswordStepTwoActivity. Server codes from both calls go to handleErrorCode or to the
 * failure callbacks, which may open the picture-auth screen or the final status screen. Two
 * TextWatchers enable the buttons as the user types.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileInput;
    private EditText validationInput;
    private TextView notifyText;
    private Button nextButton;
    private CountdownButton countDownButton;
    /**
     * lastText is captured in onTextChanged and read in afterTextChanged, which runs after it for
     * the same edit.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // only toggle the button while it is not counting down
            if (countDownButton.getButtonStatus() == 0) {
                // Eleven or more characters enable the code button: "1380013800" (10 characters)
                // leaves it disabled, and one more digit enables it.
                if (lastText.length() > 10) {
                    countDownButton.setEnabled(true);
                } else {
                    countDownButton.setEnabled(false);
                }
            }
        }
    };
    /**
     * Attached only to the code field, so editing just the mobile field does not re-evaluate the
     * next button.
     */
    private TextWatcher validationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(mobileInput.getText().toString()) && !TextUtils.isEmpty(validationInput.getText().toString())) {
                nextButton.setEnabled(true);
                // White text when enabled and grey when disabled.
                nextButton.setTextColor(0xffffffff);
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(0xffb9c1cd);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        initToolbar2();
        initViews();

    }

    private void initViews() {
        setTitle(R.string.findpassword);
        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);

        countDownButton = (CountdownButton) findViewById(R.id.countDownBtn);
        countDownButton.setOnClickListener(this);

        mobileInput = (EditText) findViewById(R.id.mobile_num_ed);
        mobileInput.addTextChangedListener(mobileWatcher);
        validationInput = (EditText) findViewById(R.id.validation_ed);
        validationInput.addTextChangedListener(validationWatcher);
        notifyText = (TextView) findViewById(R.id.msg_notify);
    }

    /**
     * Requests an SMS code; it is triggered by the countdown button.
     */
    private void sendCode() {
        // Exactly 11 characters are required here, even though the watcher also enables the button
        // for longer input.
        if (!TextUtils.isEmpty(mobileInput.getText().toString()) && mobileInput.getText().toString().length() == 11) {
            showDialog();
            PelvaraRestClient.getWithCallbacks(this, "verifycode/code/" + mobileInput.getText().toString(), null, new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String code, Object resData) {
                    super.onJsonValue(code, resData);
                    dismissDialog();
                    // The parsed code selects the notice, and the countdown starts whatever that
                    // code was.
                    handleErrorCode(StringUtils.toInt(code), "");
                    countDownButton.startCountDown();
                }
            }, new PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context context, int httpCode, String code, String msg) {
                    dismissDialog();
                    // Failures go through the same handler, with the server's message.
                    handleErrorCode(StringUtils.toInt(code), msg);
                }
            });

        } else {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            // 90000 has no case of its own, so it falls to the default red message.
            handleErrorCode(90000, "请输入正确的手机号！");
        }
    }

    private void verifyCode() {
        // Only shorter input is rejected here, so a mobile longer than 11 characters is still
        // sent.
        if (TextUtils.isEmpty(mobileInput.getText().toString()) || mobileInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(validationInput.getText().toString())) {
            Toast.makeText(this, R.string.input_validation, Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", mobileInput.getText().toString());
                params.put("code", validationInput.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.postWithCallbacks(this, "verifycode/verify", null, params.toString(), new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonObject(String code, JSONObject data) {
                    dismissDialog();
                    // If "token" is missing, an empty token is stored and the flow still moves on.
                    String token = "";
                    try {
                        token = data.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Account.getInstance().updateAccessToken(token);
                    Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordStepTwoActivity.class);
                    startActivity(intent);
                    // Finished so that back from step two does not return to this screen.
                    finish();
                }
            }, new PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context context, int httpCode, String code, String msg) {
                    dismissDialog();
                    // Same 10080 routing as handleErrorCode: open picture verification for this
                    // number.
                    if (StringUtils.toInt(code) == 10080) {
                        startActivity(ResetPasswordPicAuthActivity.getIntent(ResetPasswordActivity.this, mobileInput.getText().toString()));
                    } else {
                        showNotice(msg);
                    }
                }
            });
        }
    }

    private void showNotice(String msg) {
        notifyText.setText(msg);
        notifyText.setTextColor(0xffff0000);
        notifyText.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a numeric server code to a UI reaction. 0 means the SMS was sent and shows a grey
     * notice with the number highlighted in blue. 10082 and 10083 open the final status screen
     * with status -1. Any other code shows the message in red.
     */
    private void handleErrorCode(int code, String msg) {
        switch (code) {
            case 10080:
                startActivity(ResetPasswordPicAuthActivity.getIntent(this, mobileInput.getText().toString()));
                break;
            case 0:
                notifyText.setTextColor(0xff9b9b9b);
                notifyText.setText(StringUtils.highlightMatches(0xff2888e5, "我们已给你的手机号码" + mobileInput.getText().toString() + "发送了一条验证短信，请注意查收", mobileInput.getText().toString()));
                notifyText.setVisibility(View.VISIBLE);
                break;
            case 10082:
            case 10083:
                // Status -1 makes the final status screen show its failure layout with msg.
                startActivity(ResetPasswordFinalStausActivity.getIntent(this, -1, msg));
                break;
            default:
                notifyText.setTextColor(0xffff0000);
                notifyText.setText(msg);
                notifyText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds the layout and views, then attaches the listeners to the new view instances.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContentView(R.layout.reset_password);
        initToolbar2();
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nextBtn) {
            verifyCode();
        } else if (id == R.id.countDownBtn) {
            sendCode();
        }
    }
}
