/*
 * Builds the result object sent back to the page and serialises it as a JSON object with a status
 * code, a data object on success and a message on error.
 */
package com.pelvara.app.oa.hybrid.bridge;

import com.pelvara.lib.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS Handler 执行后返回给JS web端的数据对象
 */
public class JsResponse {

    public static int STATUS_SUCCESS = 0;
    public static int STATUS_ERROR = 1;

    private int status;
    private String msg;
    private JSONObject data;

    private JsResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    private JsResponse(JSONObject data) {
        this.status = STATUS_SUCCESS;
        this.data = data;
    }

    public static JsResponse success() {
        return success(null);
    }

    public static JsResponse success(JSONObject data) {
        // A null payload becomes an empty object, so a success response always carries a data key.
        if (data == null) {
            data = new JSONObject();
        }
        return new JsResponse(data);
    }

    public static JsResponse error(String msg) {
        return new JsResponse(STATUS_ERROR, msg);
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            // A null value removes the key, so error responses have no data key and success
            // responses no msg key.
            json.put("data", data);
            json.put("msg", msg);
        } catch (JSONException e) {
            Logger.log(JsResponse.class.getName(), e.getMessage());
        }
        return json.toString();
    }
}
