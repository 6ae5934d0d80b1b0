/*
 * Shows a list dialog built from the page's title and item labels and reports which row was
 * chosen. handle only builds and shows the dialog. The reply comes later from the dialog's
 * listeners through the callback captured there, so nothing is parked on the callback stack.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示ActionSheet
 */
public class ActionSheetHandler extends BaseHandler<ActionSheetHandler.Params> {

    public ActionSheetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params data, final ResponseCallback callback, String action) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);

        String title = data.title;
        // Title and items are each set only when present; with no labels, no item list is added to
        // the dialog.
        if (!TextUtils.isEmpty(title)) {
            builder.title(data.title);
        }

        List<String> items = data.itemLabels;
        if (items != null && items.size() > 0) {
            builder.items(items);
        }
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // which is the zero-based position of the tapped row in itemLabels, e.g. 1 for the
                // second label.
                callback.respond(buildResponse(which));
            }
        });

        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing without choosing reports itemIndex -1.
                callback.respond(buildResponse(-1));
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private JsResponse buildResponse(int which) {
        JSONObject data = new JSONObject();
        try {
            data.put("itemIndex", which);
        } catch (JSONException e) {
            Logger.log(TAG, e.toString());
        }
        return JsResponse.success(data);
    }

    /**
     * Filled by the bridge from the call's JSON as this handler's dataType.
     */
    class Params {
        String title;
        List<String> itemLabels;
    }
}
