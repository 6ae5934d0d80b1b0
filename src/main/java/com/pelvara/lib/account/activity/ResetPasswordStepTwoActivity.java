/*
 * Collects a new password twice and submits it to finish the forgotten-password flow.
 * submitPassword checks in a fixed order: the first field must be non-empty and pass
 * AccountUtil.checkPasswordStrength, then the confirmation field gets the same two checks, then
 * the two must match. The first failing check shows its toast and stops the chain. Only when all
 * checks pass does a progress dialog appear and the password get posted, and both reply paths
 * dismiss that dialog. On success the final status screen opens and this screen finishes.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，验证密码
 */
public class ResetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEditText;
    private EditText verifyEditText;
    /**
     * Mismatch hint that appears only when the two entries differ; nothing in this class hides it
     * again.
     */
    private TextView pwdCheckTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_step_two);
        initToolbar2();

        initViews();
    }

    private void initViews() {
        setTitle(R.string.reset_password);
        findViewById(R.id.nextBtn).setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.password_ed);
        verifyEditText = (EditText) findViewById(R.id.verify_ed);
        pwdCheckTextView = (TextView) findViewById(R.id.pwd_check);
    }

    private void submitPassword() {
        if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            showToast(R.string.hint_password);
        } else {
            // A non-zero result goes straight to showToast, just as R.string ids do elsewhere in
            // this method, and 0 means the password passed.
            int level = AccountUtil.checkPasswordStrength(passwordEditText.getText().toString());
            if (level != 0) {
                showToast(level);
            } else {
                if (TextUtils.isEmpty(verifyEditText.getText().toString())) {
                    showToast(R.string.hint_verify);
                } else {
                    // The confirmation gets the same strength check, so a weak confirmation
                    // reports its own message before the mismatch test runs.
                    int verifyLevel = AccountUtil.checkPasswordStrength(verifyEditText.getText().toString());
                    if (verifyLevel != 0) {
                        showToast(verifyLevel);
                    } else {
                        // Exact string equality, so a difference in case or trailing spaces counts
                        // as a mismatch.
                        if (!passwordEditText.getText().toString().equals(verifyEditText.getText().toString())) {
                            showToast(R.string.error_password);
                            pwdCheckTextView.setVisibility(View.VISIBLE);
                        } else {
                            // The dialog opens before the request, and each callback below closes
                            // it.
                            showDialog();
                            JSONObject json = new JSONObject();
                            try {
                                json.put("newPassword", passwordEditText.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Posts to "verifycode/password" with no query parameters; newPassword
                            // is the only field in the body.
                            PelvaraRestClient.postWithCallbacks(ResetPasswordStepTwoActivity.this, "verifycode/password", null, json.toString(), new PelvaraRestClient.JsonCallback() {
                                @Override
                                public void onJsonValue(String url, Object jsonObject) {
                                    super.onJsonValue(url, jsonObject);
                                    dismissDialog();
                                    Intent intent = ResetPasswordFinalStausActivity.getIntent(ResetPasswordStepTwoActivity.this,
                                            1, null) ;
                                    startActivity(intent);
                                    // Finishing means going back from the result screen does not
                                    // return to the password form.
                                    finish();
                                }
                            }, new PelvaraRestClient.FailureCallback() {
                                @Override
                                public void onFailure(Context context, int errorCode, String errorType, String errorMsg) {
                                    dismissDialog();
                                    // Shows the server's message; both fields keep their text so
                                    // the user can retry.
                                    Toast.makeText(ResetPasswordStepTwoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewid = view.getId();
        // The next button is the only view registered with this listener.
        if (viewid == R.id.nextBtn) {
            submitPassword();
        }
    }
}
