package com.pelvara.lib.sdk.net.callback;

/**
 * What a request hands its outcome to: an OkHttp {@link okhttp3.Callback} (HttpCallbackHandler)
 * gets the raw call, a {@link com.pelvara.lib.sdk.net.http.ResponseCallback} the parsed envelope.
 */
public interface NetCallback {
}
