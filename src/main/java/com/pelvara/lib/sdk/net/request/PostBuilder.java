/*
 * Sends the body BodyRequest builds with the POST method; nothing else differs.
 */
package com.pelvara.lib.sdk.net.request;

/**
 * POST request.
 */
public class PostBuilder extends BodyRequest<PostBuilder> {

    public PostBuilder(String url) {
        super(url);
    }

    @Override
    protected String methodName() {
        return "POST";
    }
}
