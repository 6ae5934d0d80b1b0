/*
 * Turns an OkHttp response carrying a JSON envelope of status, message and data into a
 * ParsedResult. Status "0" means success: message is cleared and data lands in jsonData or
 * jsonArray. Any other status, a missing or unreadable body, or malformed JSON leaves a
 * user-facing message instead.
 */
package com.pelvara.lib.sdk.net.http;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonUtils2;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    public static ParsedResult parse(Response response) {
        ParsedResult result = new ParsedResult();
        // These defaults, the network-unavailable message and an empty status, are what a null
        // response or an empty or unreadable body returns.
        result.message = "您当前的网络状况不佳或者不可用";
        result.status = "";

        if (response == null) return result;

        String jsonString = null;
        try {
            // string() consumes the body, so the response cannot be read again afterwards; a read
            // failure leaves jsonString null.
            jsonString = response.body().string();
        } catch (Exception e) {
        }

        if (jsonString == null || jsonString.length() == 0) {
            return result;
        }

        try {
            JSONObject root = new JSONObject(jsonString);
            String rootMessage = JsonUtils2.getString(root, "message");
            Object rootData = JsonUtils2.getValueByPath(root, "data");
            result.status = JsonUtils2.getString(root, "status");
            if (result.status.equals("0")) {
                result.message = null;
                // Missing or scalar data becomes an empty object, so on success exactly one of
                // jsonData and jsonArray is set; for example {"status":"0","data":[1]} gives
                // jsonArray [1] and null jsonData.
                if (rootData == null) {
                    rootData = new JSONObject();
                }
                if (rootData instanceof JSONObject) {
                    result.jsonData = (JSONObject) rootData;
                } else if (rootData instanceof JSONArray) {
                    result.jsonArray = (JSONArray) rootData;
                } else {
                    result.jsonData = new JSONObject();
                }
            } else {
                // Non-zero status
                result.message = TextUtils.isEmpty(rootMessage) ? "未知错误" : rootMessage;
            }
        } catch (Exception e) {
            // Any exception here, malformed JSON included, replaces the message with the busy
            // text; status keeps whatever was set before the failure.
            result.message = "网络服务忙，请稍后再试";
        }

        return result;
    }

    /**
     * Plain holder; status stays "" when the body was never parsed.
     */
    public static class ParsedResult {
        public JSONObject jsonData;
        public JSONArray jsonArray;

        public String message;
        public String status;
    }
}
