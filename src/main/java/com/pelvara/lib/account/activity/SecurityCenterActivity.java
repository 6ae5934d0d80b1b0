/*
 * Shows and changes whether SMS second verification is on for the account. On open, the switch
 * takes the locally stored flag, and operation 2 is sent so that the server's reply refreshes that
 * flag without recording anything. A tap first asks AuthenticationActivity to confirm the user's
 * identity. Only on success is operation 0 or 1 sent, chosen from the current state. After that
 * the switch is reread and a verification record is posted. The record list button is wired
 * through the ButterKnife binding class.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityCenterActivity extends BaseActivity {
    public final static String SECURITY_BASE_URL = "";

    /**
     * Found with findViewById rather than ButterKnife; its taps go through SafeClickListener.
     */
    SwitchCompat smsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_activity_security_center);
        // Must follow setContentView, because the binding looks up btn_auth_list in the inflated
        // layout.
        ButterKnife.bind(this);
        initToolbar2();
        setTitle(R.string.accountsecret);

        smsSwitch = (SwitchCompat) findViewById(R.id.btn_text_msg_btn);
        // Starts from the locally stored flag until the operation-2 reply below updates it.
        smsSwitch.setChecked(Account.getInstance().isSmsVertifyOpen());

        smsSwitch.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                openTextMsgVerify();
            }
        });

        // Operation 2 matches neither branch in the reply handler, so it only refreshes the stored
        // flag and posts no record.
        updateSmsVerification(2);
    }

    public void openTextMsgVerify() {
        Bundle params = new Bundle();
        // Source 3 matches the "source" value sent by updateSmsVerification and
        // recordVerification.
        params.putInt("_bundle_module_source", 3);
        params.putBoolean("_bundle_auto_close_result", true);
        // The tap's toggle is undone here, so a cancelled or failed verification leaves the stored
        // state; the switch changes only after identity verification succeeds, when the reply
        // resets it to the state the server applied.
        smsSwitch.setChecked(Account.getInstance().isSmsVertifyOpen());
        AuthenticationActivity.authenticationForCallback(SecurityCenterActivity.this, params, new AuthenticationCallback() {
            @Override
            public void onResult(boolean result, Bundle bundle) {
                // A cancelled or failed verification sends nothing, so the server state stays
                // unchanged.
                if (result) {
                    // 0 when verification is currently on, 1 when it is off
                    updateSmsVerification(Account.getInstance().isSmsVertifyOpen() ? 0
                            : 1);
                }
            }
        });
    }

    @OnClick(R.id.btn_auth_list)
    public void openRecordList() {
        startActivity(new Intent(this, AuthenticationRecordActivity.class));
    }

    /**
     * operation is 0 (sent when verification is on), 1 (sent when it is off) or 2 (sent on open);
     * only 0 and 1 lead to a record.
     */
    private void updateSmsVerification(final int operation) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(3));
        params.put("operation", String.valueOf(operation));

        PelvaraRestClient.getWithJsonCallback(this, "security/secondly/verification", params, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String url, JSONObject jsonObject) {
                // Only verificationOpen == 1 is stored as enabled; any other value is stored as
                // disabled.
                int verificationOpen = JsonUtils2.getInt(jsonObject,
                        "verificationOpen");
                SettingsStore.getInstance().setSecuritySmsVerified(verificationOpen == 1);
                smsSwitch.setChecked(Account.getInstance().isSmsVertifyOpen());
                // Operation 1 is recorded as result 11 and operation 0 as result 10.
                if (operation == 1) {
                    recordVerification(11);
                } else if (operation == 0) {
                    recordVerification(10);
                }
            }
        });
    }

    /**
     * Posts one record per change made. source is always 3, verificationType is always 1, and
     * result comes from updateSmsVerification. The bare JsonCallback ignores the reply.
     */
    private void recordVerification(final int result) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putInt(jsonObject, "source", 3);
        // The device is identified by the server-config UDID plus Build.MODEL and Build.DEVICE.
        JsonUtils2.putObject(jsonObject, "deviceUUID", PelvaraRestClient.getServerConfig().getUdid());
        JsonUtils2.putObject(jsonObject, "deviceName", Build.MODEL);
        JsonUtils2.putObject(jsonObject, "deviceType", Build.DEVICE);
        JsonUtils2.putInt(jsonObject, "verificationType", 1);
        JsonUtils2.putInt(jsonObject, "verificationResult", result);
        PelvaraRestClient.postWithJsonCallback(this, "security/secondly/verification/record", null,
                jsonObject.toString(), new PelvaraRestClient.JsonCallback());
    }
}
