/*
 * Collects a mail domain from the user and submits an application to open a feature for it. The
 * feature name arrives as an intent extra. A text watcher keeps the OK button enabled only while
 * the input forms a valid address when prefixed with a fixed local part. Clicking OK posts the
 * feature and the trimmed domain as JSON to the feature/openapply/v1 endpoint. A JSON reply always
 * closes the screen after a toast, while a request failure shows a toast and re-enables the button
 * so the user can retry.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.LineEditText;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONObject;

public class MailApplyActivity extends EmailBaseActivity {
    @BindView(R.id.et_domain)
    LineEditText domainInput;
    @BindView(R.id.tv_error_message)
    TextView errorMsg;
    @BindView(R.id.btn_ok)
    Button applyButton;

    /**
     * Name of the feature being applied for; it is read once from the intent in onCreate and sent
     * unchanged.
     */
    private String feature;

    public static void actionStart(Context context, String feature) {
        Intent intent = new Intent(context, MailApplyActivity.class);
        intent.putExtra("feature_to_apply", feature);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_application);
        ButterKnife.bind(this);

        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        feature = getIntent().getStringExtra("feature_to_apply");

        domainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.log("--mail-->", "example@" + s.toString());
                if (TextUtils.isEmpty(s.toString().trim())) {
                    errorMsg.setText("");
                    applyButton.setEnabled(false);
                } else if (!StringUtils.isEmail("example@" + s.toString().trim())) {
                    errorMsg.setText(R.string.mail_error_invalid_domain);
                    applyButton.setEnabled(false);
                } else {
                    errorMsg.setText("");
                    applyButton.setEnabled(true);
                }
            }
        });
    }


    private void submitApplication() {
        // Disabled at once so that a second tap cannot submit again while the request is in
        // flight; the failure callback turns it back on.
        applyButton.setEnabled(false);
        JSONObject params = new JSONObject();
        JsonUtils2.putObject(params,"feature", feature);
        JsonUtils2.putObject(params,"domain", domainInput.getText().toString().trim());

        PelvaraRestClient.postWithCallbacks(this, "feature/openapply/v1", null, params.toString(),
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonValue(String tag, Object success) {
                        super.onJsonValue(tag, success);
                        // The reply is parsed through its string form, so only text equal to
                        // "true", ignoring case, counts as success; the screen finishes either
                        // way.
                        if (Boolean.valueOf(success.toString())) {
                            Toast.makeText(MailApplyActivity.this, R.string.application_has_succeed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MailApplyActivity.this, getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                            applyButton.setEnabled(true);
                        }
                        finish();
                    }
                },
                new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context ctx, int error, String msg, String tag) {
                        Toast.makeText(MailApplyActivity.this, getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                        applyButton.setEnabled(true);
                    }
                }
        );
    }

    @OnClick(R.id.btn_ok)
    void onClick() {
        submitApplication();
    }
}
