/*
 * Logs the error and opens the upgrade alert screen; the status, code and message are only logged
 * and do not change what happens.
 */
package com.pelvara.app.oa.core.errors;

import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class UpgradeRequiredListener implements PelvaraRestClient.ErrorHandler {
    @Override
    public void handleError(int statusCode, String code, String errorMessage) {
        Logger.log("NET_LOG", "[http code = %d,status code = %s,error msg = %s]", statusCode, code, errorMessage);
        UpgradeAlertActivity.launchActivity();
    }
}
