/*
 * Lets a web page drive one speech recognition session through three bridge actions: start creates
 * a recognizer, stop asks it for the final text, and cancel discards it. The session lives in
 * voiceUtil, and every path checks and clears that field, so at most one recognizer is live at a
 * time. Start also schedules an automatic stop after one minute, which acts only if the same
 * recognizer is still live. Errors are sent back through the callback at once, while stop sends
 * its text later, when the recognizer delivers it.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.core.util.VoiceRecognizer;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.iflytek.cloud.SpeechError;
import com.tencent.smtt.sdk.WebView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VoiceConvertHandler extends BaseHandler<JSONObject> {

    /**
     * Holds the live recognizer, or null when idle; while it is non-null, start is rejected and
     * stop or cancel act on it.
     */
    private VoiceRecognizer voiceUtil;

    public VoiceConvertHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView view, JSONObject params, final ResponseCallback callback, String action) {
        // An unknown action matches no case, so its callback is never answered.
        switch (action) {
            case "startIntelligence":
                startRecord(callback);
                break;
            case "stopIntelligence":
                stopRecord(callback);
                break;
            case "cancelIntelligence":
                cancelRecord(callback);
                break;
            default:
                break;
        }
    }

    private void startRecord(final ResponseCallback callback) {
        // A second start during a live session is refused instead of replacing the running
        // recognizer.
        if (voiceUtil != null) {
            callback.respond(JsResponse.error("already started !"));
        } else if (!AndroidUtils.checkPermission(mActivity, android.Manifest.permission.RECORD_AUDIO)) {
            // The permission prompt is only launched here, and this call still fails at once, so
            // the page has to call start again after the user grants access.
            mFragment.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
            callback.respond(JsResponse.error("no audio record permission"));
        } else {
            // The local copy lets the timer compare identity later: after a stop and a new start
            // within the minute, the old timer sees a different object and does nothing.
            final VoiceRecognizer recognizer = new VoiceRecognizer(mActivity);
            voiceUtil = recognizer;
            voiceUtil.startRecording();
            // stop automatically after one minute, on the UI thread and only if this session is
            // still the live one
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceUtil == recognizer) {
                                stopRecord(callback);
                            }
                        }
                    });
                }
            }, 60 * 1000);
        }
    }

    private void stopRecord(final ResponseCallback callback) {
        if (voiceUtil == null) {
            callback.respond(JsResponse.error("already stopped !"));
        } else {
            // The text arrives later through this callback, and the JS callback is answered from
            // there with the result or the error message.
            voiceUtil.finishVoiceListening(new VoiceRecognizer.ResultCallback() {
                public void callDismissDialog() {
                }

                @Override
                public void onFinalString(String result) {
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils2.putObject(jsonObject, "text", result);
                    callback.respond(JsResponse.success(jsonObject));
                }

                @Override
                public void onError(SpeechError error) {
                    callback.respond(JsResponse.error(error.getMessage()));
                }
            });
            // The field is cleared without waiting for the result, so a new start can begin while
            // the previous text is still pending.
            voiceUtil = null;
        }
    }

    private void cancelRecord(final ResponseCallback callback) {
        if (voiceUtil == null) {
            callback.respond(JsResponse.error("not started !"));
        } else {
            // Cancel ends capture without asking for text and sends no response when it succeeds.
            voiceUtil.stopVoice();
            voiceUtil = null;
        }
    }
}
