/*
 * Shows a page's JavaScript alert() text in a native dialog with one acknowledging button, but
 * only when the stored context is an Activity that is not finishing. Prompts pass straight to the
 * parent client.
 */
package com.pelvara.app.oa.webactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pelvara.lib.sdk.utils.CommonWebChromeClient;

public class BaseWebChromeClient extends CommonWebChromeClient {
    private Context context;

    public BaseWebChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A dialog needs a live Activity window. For any other context, or once the Activity is
        // finishing, no dialog appears and the alert is dropped.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton("知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }
        // The alert is confirmed immediately, in both branches, so the script resumes without
        // waiting for the button tap. Returning true stops WebView from showing its own alert
        // dialog.
        result.confirm();
        return true;
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
