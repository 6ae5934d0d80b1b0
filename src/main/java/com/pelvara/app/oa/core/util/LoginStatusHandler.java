package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.ServerStartReceiver;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.core.database.MainDbHelper;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * What the app does when the account logs in or out or changes company: the request tag, the
 * user's databases, the push connection and the open screens follow the account.
 */
public class LoginStatusHandler implements Account.LoginStatusListener {

    /** Every open screen finishes on this local broadcast (see BaseActivity). */
    private static final String ACTION_EXIT_APP = "crm.weibangong.ai.action.exitapp";

    @Override
    public void onLogin(Context context) {
        Account account = Account.getInstance();
        PelvaraRestClient.setTag(account.getOrganizationId() + "_" + account.getUserId());
        ServerStartReceiver.startMqttService(context.getApplicationContext());
    }

    /**
     * Closes the push connection, forgets the session and its data, closes every screen and shows
     * the login screen.
     */
    @Override
    public void onLogout(Activity activity) {
        Context context = activity.getApplicationContext();
        MQTTAction.getMQTTActionInstance().disConnect();
        Account.getInstance().logout();
        PelvaraRestClient.clearToken();
        PelvaraRestClient.clearUserId();
        MainDbHelper.releaseAll();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXIT_APP));
        Intent intent = OALoginActivity.getIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The databases are named by company and user, so they are closed before another company is
     * entered.
     */
    @Override
    public void onExchangeCompany(Context context) {
        MainDbHelper.releaseAll();
    }

    /**
     * The previous company's main screen closes (it listens for its user's logout action); the
     * company choice then opens the new one.
     */
    @Override
    public void onExchangeCompanySuccesed(Context context) {
        MainDbHelper.releaseAll();
        context.sendBroadcast(new Intent(AppUrls.getLogoutAction()));
    }
}
