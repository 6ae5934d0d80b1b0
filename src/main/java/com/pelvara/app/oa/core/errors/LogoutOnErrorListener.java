/*
 * Looks up the topmost activity, shows the error message on it and logs the account out.
 */
package com.pelvara.app.oa.core.errors;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * 发生错误时登出的监听器
 *
 */

public class LogoutOnErrorListener implements PelvaraRestClient.ErrorListener {
    @Override
    public void onError(int statusCode, String code, String errorMessage) {
        Activity activity = AppHelper.getTopActivity();
        // With no activity on top, nothing happens: no toast is shown and no logout is done.
        if(activity != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            Account.doLogout(activity);
        }
    }
}
