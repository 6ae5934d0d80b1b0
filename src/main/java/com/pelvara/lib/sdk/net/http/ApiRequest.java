package com.pelvara.lib.sdk.net.http;

/**
 * A RequestConfig whose JSON body is set by name.
 */
public class ApiRequest extends RequestConfig {

    public ApiRequest setJsonBody(String jsonBody) {
        setUrl(jsonBody);
        return this;
    }
}
