/*
 * Builds Apache HttpClient instances whose requests all use the given timeouts.
 */
package com.pelrofen.BCR_Service_SDK;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP clients for the recognition service.
 */
public class HttpClientFactory {

    public static HttpClient createClient(int connectTimeoutMillis, int readTimeoutMillis) {
        // The connect timeout also bounds the wait for a pooled connection; the read timeout is
        // the longest silence allowed between data, both in milliseconds.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMillis)
                .setConnectionRequestTimeout(connectTimeoutMillis)
                .setSocketTimeout(readTimeoutMillis)
                .build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
