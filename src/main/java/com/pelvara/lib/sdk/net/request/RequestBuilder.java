/*
 * Builds a GET with no body, so every parameter, global ones first, goes into the url query.
 */
package com.pelvara.lib.sdk.net.request;

import okhttp3.Request;

/**
 * GET request.
 */
public class RequestBuilder extends RequestBase<RequestBuilder> {

    public RequestBuilder(String url) {
        super(url);
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.get();
    }
}
