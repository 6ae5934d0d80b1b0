/*
 * Account-and-security settings screen, opened by the deep link or actionStart, that shows the
 * login account and routes to related screens. The change-account and reset-password buttons both
 * open PwdAuthActivity and differ only in the "from" extra and the statistic event they log. The
 * security-centre button opens SecurityCenterActivity.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.statistic.StatisticFacade;

@DeepLink("qywzk://setting/account")
public class SecretActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "from" extra, so the two buttons reach PwdAuthActivity with different
     * markers.
     */
    public final static String CHANGE_ACCOUNT = "_change_account";
    public final static String CHANGE_PSD = "_change_psd";

    public static void actionStart(Context context){
        Intent intent = new Intent(context, SecretActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_layout);
        initToolbar2();

        findViewById(R.id.btn_account).setOnClickListener(this);
        findViewById(R.id.btn_password_reset).setOnClickListener(this);
        findViewById(R.id.btn_security_center).setOnClickListener(this);

        ((TextView)findViewById(R.id.textview_account)).setText(Account.getInstance().getLoginAccount());
        setTitle(R.string.accountsecret);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_account || id == R.id.btn_password_reset){
            // The same id test selects both the extra and the event: btn_account gives
            // CHANGE_ACCOUNT and "M10025", and the reset button gives CHANGE_PSD and "M10033".
            startActivity(new Intent(this, PwdAuthActivity.class)
                    .putExtra("from", id == R.id.btn_account ? CHANGE_ACCOUNT : CHANGE_PSD));
            StatisticFacade.trackCustomEvent(id == R.id.btn_account ? "M10025" : "M10033");
            // Returning here skips the security-centre check below.
            return;
        }

        if (id == R.id.btn_security_center) {
            startActivity(new Intent(this, SecurityCenterActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so the screen closes for result 2 on request 1, or for result
        // 4 on request 3.
        if (requestCode == 1 && resultCode == 2 || (requestCode == 3 && resultCode == 4))
            finish();
    }
}
