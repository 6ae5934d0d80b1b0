/*
 * Shows a dialog with the page's optional title and message and up to three buttons, and answers
 * with the index of the button pressed. The reply comes later from a button or cancel listener
 * through the callback captured in handle, so nothing is parked on the callback stack. buttonIndex
 * matches the position of the pressed label in buttonLabels, and cancelling gives -1.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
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
 * 显示对话框
 */
public class AlertDialogHandler extends BaseHandler<AlertDialogHandler.Params> {

    public AlertDialogHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params data, final ResponseCallback callback, String action) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);

        if (!TextUtils.isEmpty(data.title)) {
            builder.title(data.title);
        }

        if (!TextUtils.isEmpty(data.message)) {
            builder.content(data.message);
        }

        List<String> buttonLabels = data.buttonLabels;
        // With no labels, a single positive button with the app's okay string is shown, and it
        // answers 0.
        if (buttonLabels == null || buttonLabels.size() <= 0) {
            builder.positiveText(R.string.okay_action).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    callback.respond(buildResponse(0));
                }
            });
        } else {
            // With one label, that label becomes the positive button and answers 0.
            if (buttonLabels.size() == 1) {
                String btnOne = buttonLabels.get(0);
                builder.positiveText(btnOne).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.respond(buildResponse(0));
                    }
                });
            } else if (buttonLabels.size() == 2) {
                String btnOne = buttonLabels.get(0);
                String btnTwo = buttonLabels.get(1);
                // With two labels, the first becomes the negative button (0) and the second the
                // positive button (1); for [Cancel, OK], tapping OK answers 1.
                builder.negativeText(btnOne).positiveText(btnTwo).
                        onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.respond(buildResponse(0));
                            }
                        }).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.respond(buildResponse(1));
                            }
                        });
            } else if (buttonLabels.size() > 2) {
                String btnOne = buttonLabels.get(0);
                String btnTwo = buttonLabels.get(1);
                String btnThree = buttonLabels.get(2);
                // With three or more labels, the neutral, negative and positive buttons take the
                // first three labels in that order and answer 0, 1 and 2; any further labels are
                // not used.
                builder.neutralText(btnOne).negativeText(btnTwo).positiveText(btnThree).
                        onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.respond(buildResponse(0));
                            }
                        }).
                        onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.respond(buildResponse(1));
                            }
                        }).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callback.respond(buildResponse(2));
                            }
                        });
            }
        }

        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing without a button answers -1.
                callback.respond(buildResponse(-1));
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Wraps the index as buttonIndex in a success response; a failed put is only logged.
     */
    private JsResponse buildResponse(int which) {
        JSONObject data = new JSONObject();
        try {
            data.put("buttonIndex", which);
        } catch (JSONException e) {
            Logger.log(TAG, e.toString());
        }
        return JsResponse.success(data);
    }

    /**
     * Parsed by the bridge from the call's JSON as this handler's dataType.
     */
    class Params {
        String title;
        String message;
        List<String> buttonLabels;
    }
}
