/*
 * Handles failed HTTP requests by logging the HTTP status, the server code and the message,
 * closing any dialog shown by the calling activity, and toasting the message.
 */
package com.pelvara.app.oa.core.errors;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class HttpErrorListener implements PelvaraRestClient.FailureCallback {
    @Override
    public void onFailure(Context context, int statusCode, String code, String errorMessage) {
        Logger.log("NET_LOG", String.format("[http code = %d,status code = %s,error msg = %s]", statusCode, code, errorMessage));
        // Only BaseActivity contexts have a dialog to dismiss; other contexts just get the toast.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissDialog();
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
