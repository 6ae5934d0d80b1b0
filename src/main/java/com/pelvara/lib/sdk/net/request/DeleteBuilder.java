package com.pelvara.lib.sdk.net.request;

import okhttp3.Request;
import okhttp3.internal.Util;

/**
 * DELETE request: parameters in the url, a JSON body when one is given.
 */
public class DeleteBuilder extends BodyRequest<DeleteBuilder> {

    public DeleteBuilder(String url) {
        super(url);
    }

    @Override
    protected String methodName() {
        return "DELETE";
    }

    @Override
    protected boolean paramsInBody() {
        return false;
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return jsonBody == null ? builder.delete(Util.EMPTY_REQUEST) : super.method(builder);
    }
}
