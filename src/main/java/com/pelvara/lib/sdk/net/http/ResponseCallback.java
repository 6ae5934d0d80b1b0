/*
 * Base NetCallback whose subclasses fix T and override only the empty hooks they need.
 * parseNetworkResponse reads the response body as JSON through JsonUtils.fromJson and builds T
 * from it, with a shortcut for responses that carry no data.
 */
package com.pelvara.lib.sdk.net.http;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.callback.NetCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

public class ResponseCallback<T extends WbgResponse> implements NetCallback {
    public void onSuccess(T data) {
    }

    public void onCacheSuccess(T data) {
    }

    public void onError(String status, String message) {
    }

    public void onCacheError() {
    }

    public void onFinish() {
    }

    public void parseNetworkFail(Call call, final IOException exception) {
    }

    public void onResponseHeaders(Headers headers) {

    }

    public T parseNetworkResponse(Response response) throws Exception {
        // T is read from the direct generic superclass, so the instance must come from a subclass
        // that fixes T, such as an anonymous new ResponseCallback<Foo>(){}; a plain new
        // ResponseCallback<Foo>() has no such superclass and this cast throws ClassCastException.
        Type resultType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        if (resultType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) resultType).getActualTypeArguments();
            if (arguments != null && arguments.length > 0) {
                Type dataType = arguments[0];
                // When T is written with Void as its first type argument, only status and message
                // are read and a plain WbgResponse is returned; any other T is read as the full
                // type.
                if (dataType == Void.class) {
                    // Response without data: only status and message are read
                    StatusResponse statusResponse = (StatusResponse) JsonUtils.fromJson(jsonReader, StatusResponse.class);
                    return (T) statusResponse.toResponse();
                } else {
                    return (T) JsonUtils.fromJson(jsonReader, resultType);
                }
            } else {
                return (T) JsonUtils.fromJson(jsonReader, resultType);
            }
        } else {
            return (T) JsonUtils.fromJson(jsonReader, resultType);
        }
    }

    private static class StatusResponse {
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;

        /**
         * Copies only status and message into a fresh WbgResponse; nothing else on it is set here.
         */
        public WbgResponse toResponse() {
            WbgResponse result = new WbgResponse();
            result.status = status;
            result.message = message;
            return result;
        }
    }
}
