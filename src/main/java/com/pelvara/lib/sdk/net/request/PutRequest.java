/*
 * Sends BodyRequest's body with PUT; chained setters return PutRequest, even on PutBuilder.
 */
package com.pelvara.lib.sdk.net.request;

/**
 * PUT request.
 */
public class PutRequest extends BodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected String methodName() {
        return "PUT";
    }
}
