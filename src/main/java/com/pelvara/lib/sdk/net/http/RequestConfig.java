/*
 * Holds the settings that PelvaraRestClient.execute reads to pick a builder and enqueue a request;
 * each setter returns this so a config can be built in one chained expression.
 */
package com.pelvara.lib.sdk.net.http;

import com.pelvara.lib.sdk.net.callback.NetCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for execute(). The type is 1 GET, 2 POST, 3 PUT or 4 DELETE; jsonBody is the body of
 * POST, PUT and DELETE.
 */
public class RequestConfig {
    private int type;
    private String url;
    private NetCallback callback;
    /**
     * Handed to the builder's tag, so cancelRequests with an equal object cancels the request.
     */
    private Object tag;
    private String cacheKey;
    private String jsonBody;
    private HashMap<String, String> params;

    public RequestConfig setType(int type) {
        this.type = type;
        return this;
    }

    public RequestConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestConfig setCallback(NetCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestConfig setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestConfig setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public RequestConfig setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    public NetCallback getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getJsonBody() {
        return jsonBody;
    }
}
