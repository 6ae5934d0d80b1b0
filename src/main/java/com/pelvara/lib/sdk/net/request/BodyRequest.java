/*
 * Adds a body to RequestBase. With no JSON text, the parameters form the body and the url is built
 * with no query map. With a JSON text, that text is the whole body, sent as UTF-8 JSON, and the
 * parameters go to the query. Subclasses give only the method name.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.net.RequestUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with a body: a JSON text, or, when files are added, a multipart form with the
 * parameters; with neither, the parameters go as a url-encoded form.
 */
public abstract class BodyRequest<R extends BodyRequest<R>> extends RequestBase<R> {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected String jsonBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R jsonBody(String json) {
        this.jsonBody = json;
        return self();
    }

    public R body(String json) {
        return jsonBody(json);
    }

    public R json(String json) {
        return jsonBody(json);
    }

    public R setBody(String json) {
        return jsonBody(json);
    }

    public R file(String key, File file) {
        params.put(key, file);
        return self();
    }

    public String getJsonBody() {
        return jsonBody;
    }

    protected abstract String methodName();

    protected boolean paramsInBody() {
        // Any non-null text, even an empty one, counts as a JSON body and moves the parameters to
        // the query.
        return jsonBody == null;
    }

    @Override
    protected String buildUrl() {
        if (paramsInBody()) {
            return RequestUtils.buildUrl(url, null);
        }
        return super.buildUrl();
    }

    protected RequestBody buildBody() {
        if (paramsInBody()) {
            return RequestUtils.buildRequestBody(params);
        }
        return RequestBody.create(JSON, jsonBody);
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        // methodName() and buildBody() together fill OkHttp's method and body.
        return builder.method(methodName(), buildBody());
    }
}
