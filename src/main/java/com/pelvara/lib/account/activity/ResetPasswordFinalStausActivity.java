/*
 * Shows the outcome of a password reset. A "status" of 1, also used when the extra is absent,
 * shows the success layout with a login button. Any other status shows the failure layout with the
 * "info" text and a help line whose phone number can be tapped to dial. Back and the login button
 * both open the login screen and finish this one.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ResetPasswordFinalStausActivity extends BaseActivity {

    /**
     * The factory lets callers pass status and info under the extra keys that onCreate reads.
     */
    public static Intent getIntent(Context context, int status, String info) {
        Intent intent = new Intent(context, ResetPasswordFinalStausActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("info", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getIntExtra("status", 1) == 1) {
            setContentView(R.layout.activity_reset_password_final_staus);
            initToolbar2();
            findViewById(R.id.LoginBtn).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Goes through onBackPressed, so the login button uses the same redirect to
                    // login as back.
                    onBackPressed();
                }
            });
        } else {
            setContentView(R.layout.activity_reset_password_final_status_2);
            initToolbar2();
            String info = intent.getStringExtra("info");
            ((TextView) findViewById(R.id.reset_pwd_result_note)).setText(info);
            ((TextView) findViewById(R.id.reset_pwd_help_note)).setText(StringUtils.clickableMatches(getResources().getColor(R.color.official_blue),
                    "你也可以拨打 400-000-0000 联系我们，帮助您解决问题", "400-000-0000", new StringUtils.ClickCallback() {
                @Override
                public void onClick() {
                    // Reached through the clickable span; LinkMovementMethod, set below, is what
                    // makes the span respond to taps.
                    AndroidUtils.callPhone(ResetPasswordFinalStausActivity.this, "400-000-0000");

                }
            }));
            ((TextView) findViewById(R.id.reset_pwd_help_note)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        setTitle("密码");
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it opens the login screen and then finishes, so back never returns
        // into the reset flow.
        startActivity(OALoginActivity.getIntent(this));
        finish();
    }
}
