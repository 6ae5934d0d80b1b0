package com.pelvara.lib.sdk.net.request;

/**
 * The PUT request that PelvaraRestClient.putBuilder starts.
 */
public class PutBuilder extends PutRequest {

    public PutBuilder(String url) {
        super(url);
    }
}
