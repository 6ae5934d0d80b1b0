/*
 * Wraps ResultCallback so that unauthorized replies are first treated as retry requests. onResult
 * always calls beforeResult first. For the message "UNAUTH" or "mberr-101" it posts "UNAUTH" on
 * the default EventBus and withholds the result, up to a limit. Any other result is passed on to
 * handleResult.
 */
package com.pelvara.app.oa.mail.api;

import de.greenrobot.event.EventBus;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供重试
 */

public abstract class RetryCallback implements PelvaraRestClient.ResultCallback {
    /**
     * Static, so every RetryCallback shares one counter.
     */
    private static int retryCount = 3;

    @Override
    public final void onResult(String statusCode, JSONObject result, JSONArray dataArray, String message) {
        beforeResult();
        // 未授权错误
        if("UNAUTH".equals(message) || "mberr-101".equals(message)) {
            // Starting at 3, the first and second unauthorized replies bring it to 2 and 1 and
            // post the event. The third brings it to 0, resets it to 3, and lets handleResult see
            // the error.
            retryCount --;
            if(retryCount > 0) {
                EventBus.getDefault().post("UNAUTH");
                return;
            } else {
                retryCount = 3;
            }
        } else {
            // 非未授权错误时恢复默认重试次数
            retryCount = 3;
        }
        // Reached for every non-unauthorized result and for the final unauthorized one.
        this.handleResult(statusCode, result, dataArray, message);
    }

    /**
     * Subclasses put their work here, because onResult is final.
     */
    public abstract void handleResult(String statusCode, JSONObject result, JSONArray dataArray, String message);

    public void beforeResult() {}
}
