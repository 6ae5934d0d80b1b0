/*
 * Maps a page's create action to a schema path, builds a schema URL from that path and the
 * arguments, and opens it with an ACTION_VIEW intent. Most actions queue the callback and start
 * the activity for RC_CREATE_SCRIPT, and onActivityResult answers from the create_result_data
 * extra. createApprove instead stores the callback in mEventCallback and starts the activity
 * without a result; onEvent then answers it from a CodeMessage. The constructor passes the handler
 * to EventBus.getDefault().register, and onDestroy passes it to EventBus.getDefault().unregister.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.core.schema.SchemaUrls;
import com.pelvara.app.oa.hybrid.CodeMessage;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateScriptHandler extends BaseHandler<JSONObject> {

    /**
     * Chosen on each call: true means the answer comes through onActivityResult, false means
     * through onEvent. It is set back to true at the start of every handle.
     */
    private boolean returnBySetResult;
    /**
     * Holds one pending approve callback. A second createApprove before the event replaces it, and
     * onEvent clears it after answering once.
     */
    private ResponseCallback mEventCallback;

    public CreateScriptHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handle(WebView webView, JSONObject args, ResponseCallback callback, String action) {

        returnBySetResult = true;

        String schemaPath;
        switch (action) {
            case "createReport":
                schemaPath = "report/create";
                break;
            case "createTask":
                schemaPath = "task/create";
                break;
            case "createApprove":
                returnBySetResult = false;
                mEventCallback = callback;
                schemaPath = "approve/createbytype"; // 这个接口需要特殊处理，创建完成后，会用到EventBus返回数据
                break;
            case "createSchedule":
                schemaPath = "schedule/create";
                break;
            case "createShare":
                schemaPath = "share/create";
                break;
            case "createAnnounce":
                schemaPath = "announce/create";
                break;
            case "createOutdoor":
                String type = JsonUtils2.getString(args, "type");
                // Only the type signOut picks the sign-in/out path; any other or missing type
                // opens plain sign-in.
                schemaPath = "signOut".equals(type) ? "outdoor/signInOut" : "outdoor/signIn";
                break;
            case "createCrmContact":
                schemaPath = "crm/contact/create";
                break;
            case "createCrmCustomer":
                schemaPath = "crm/customer/create";
                break;
            case "createCrmOpportunity":
                schemaPath = "crm/opportunity/create";
                break;
            case "createCrmTodoApproval":
                schemaPath = "crm/todo/approval/create";
                break;
            case "createCrmContract":
                schemaPath = "crm/contract/create";
                break;
            case "createProject":
                schemaPath = "project/create";
                break;
            default:
                schemaPath = null;
                break;
        }

        // Unknown actions are answered with an error, and nothing is launched.
        if (schemaPath == null) {
            callback.respond(JsResponse.error(action + " not supported!"));
            Logger.error(getClass().getName(), action + " not supported!");
        } else {
            String url = SchemaUrls.buildSchemaUrl(schemaPath, args);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (returnBySetResult) {
                pushCallback(callback);
                mFragment.startActivityForResult(intent, RC_CREATE_SCRIPT);
            } else {
                mFragment.startActivity(intent);
            }
        }
    }

    /**
     * 审批用
     */
    public void onEvent(CodeMessage codeMessage) {
        if (mEventCallback != null) {
            // If the message is not valid JSON, the stack trace is printed and the page still gets
            // a success, with null as its data.
            JSONObject object = null;

            try {
                object = new JSONObject(codeMessage.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mEventCallback.respond(JsResponse.success(object));
            mEventCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RC_CREATE_SCRIPT == requestCode) {
            ResponseCallback callback = popCallback();
            if (callback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String result = data.getStringExtra("create_result_data");
                        // A missing or empty extra becomes an empty object, so the page gets {}
                        // instead of a parse error.
                        result = TextUtils.isEmpty(result) ? "{}" : result;
                        callback.respond(JsResponse.success(new JSONObject(result)));
                    } catch (JSONException e) {
                        Logger.error(getClass().getName(), e.getMessage());
                    }
                } else {
                    // Any result other than OK, such as a cancelled screen, still answers with a
                    // success that has no data.
                    callback.respond(JsResponse.success());
                }
            }
        }
    }
}
