/*
 * Turns OkHttp's asynchronous results into calls on four listeners, each delivered on the main
 * thread. Transport failures and completed responses both become a ResponseRunnable, which carries
 * a status code, the HTTP code, a server status string, a message and data. That runnable is
 * posted to a main-looper Handler. It then picks one listener: server status "-1" goes to
 * fatalCallback, and HTTP 200 or 201 with server status "0" goes to successCallback. A 401 goes to
 * authCallback, and everything else goes to errorCallback.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.callback.NetCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCallbackHandler implements NetCallback, Callback {
    /**
     * Internal codes for a transport failure and an unparseable body. They sit below any real HTTP
     * status, so they cannot collide with the HTTP codes that are reused as statusCode.
     */
    private static final int FAILURE = 1;
    private static final int ERROR = 2;
    private static final int SUCCESS = 200;

    /**
     * Bound to the main looper so every listener runs on the UI thread instead of the OkHttp
     * worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    public PelvaraRestClient.JsonCallback successCallback;              // Success Callback
    public PelvaraRestClient.FailureCallback errorCallback;              // Failure Callback
    public PelvaraRestClient.ErrorListener authCallback;                // 401 Callback
    public PelvaraRestClient.ErrorHandler fatalCallback;           // Fatal Error Callback

    public HttpCallbackHandler(Context context, PelvaraRestClient.JsonCallback successCallback,
                               PelvaraRestClient.FailureCallback errorCallback, PelvaraRestClient.ErrorListener authCallback,
                               PelvaraRestClient.ErrorHandler fatalCallback) {
        this.context = context;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.authCallback = authCallback;
        this.fatalCallback = fatalCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String msg = e.getMessage();
        // OkHttp reports a cancelled call with the message "Canceled", and such calls are dropped
        // without any callback.
        if (!"Canceled".equals(msg)) {
            if (PelvaraRestClient.debug) {
                Logger.error("NET_LOG", String.format("url[%s]:msg[%s]:Exception[%s]",
                        call.request().url().toString(),
                        "请求失败！", msg));
            }
            mainHandler.post(new ResponseRunnable(FAILURE, msg));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The whole body is read into a string before it is logged and parsed.
        String result = response.body().string();
        if (PelvaraRestClient.debug) {
            Logger.debug("NET_LOG", String.format("url[%s]:code[%d]\n%s",
                    call.request().url().toString(),
                    response.code(), result));
        }
        dispatchResponse(result, response.code());
        response.body().close();
    }

    private void dispatchResponse(String result, int httpCode) {
        // Stays ERROR unless the body is empty or parsed successfully
        int statusCode = ERROR;
        String serverStatus;
        String responseMessage;
        // Kept when the JSON has no "data" key, so the success listener still receives a non-null
        // object.
        Object data = new Object();
        if (result == null || TextUtils.isEmpty(result)) {
            serverStatus = "-3";
            responseMessage = "请求错误";
            // An empty body keeps the HTTP code and gets server status "-3". For example, an empty
            // 200 reaches the 200 case, but because "-3" is not "0" it ends in errorCallback.
            statusCode = httpCode;
        } else {
            try {
                JSONObject object = new JSONObject(result);
                // A missing "status" becomes "-2", which never equals "0", so such a reply is
                // reported as a failure even with HTTP 200.
                serverStatus = object.has("status") ? object.getString("status") : "-2";
                responseMessage = object.has("message") ? object.getString("message") : "未知的错误";
                if (object.has("data")) data = object.get("data");
                statusCode = httpCode;
            } catch (JSONException e) {
                // statusCode stays ERROR here, so run takes the ERROR case and reports "-6" with
                // its own fixed message rather than these values.
                serverStatus = "-6";
                responseMessage = "网络服务忙，请稍后再试";
            }
        }
        mainHandler.post(new ResponseRunnable(statusCode, httpCode, serverStatus, responseMessage, data));
    }

    private class ResponseRunnable implements Runnable {
        private int statusCode;
        private int httpCode;
        private String serverStatus;
        private String message;
        private Object data;

        public ResponseRunnable(int statusCode, int httpCode, String serverStatus, String message, Object data) {
            this.statusCode = statusCode;
            this.httpCode = httpCode;
            this.serverStatus = serverStatus;
            this.message = message;
            this.data = data;
        }

        /**
         * Used for transport failures. serverStatus stays null, so the fatal check in run never
         * matches.
         */
        public ResponseRunnable(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        @Override
        public void run() {
            Logger.traceBegin("HttpProcess::run");
            // Checked before the switch, so a "-1" server status wins over any HTTP code,
            // including 200.
            if ("-1".equals(serverStatus)) {
                fatalCallback.handleError(httpCode, serverStatus, message);
            } else {
                switch (statusCode) {
                    case SUCCESS:
                    case 201:
                        if ("0".equals(serverStatus)) {
                            successCallback.onJsonValue(serverStatus, data);
                        } else {
                            errorCallback.onFailure(context, httpCode, serverStatus, message);
                        }
                        break;
                    case 401:
                        authCallback.onError(401, serverStatus, message);
                        break;
                    case FAILURE:
                        errorCallback.onFailure(context, FAILURE, "-5", "您当前的网络状况不佳或者不可用");
                        break;
                    case ERROR:
                        errorCallback.onFailure(context, httpCode, "-6", "网络服务忙，请稍后再试");
                        break;
                    default:
                        // Any other HTTP code, such as a 500 with a JSON body, passes the server's
                        // own status and message through.
                        errorCallback.onFailure(context, httpCode, serverStatus, message);
                        break;
                }
            }
            Logger.traceEnd("HttpProcess::run");
        }
    }
}
