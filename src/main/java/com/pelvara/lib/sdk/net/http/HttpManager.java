package com.pelvara.lib.sdk.net.http;

/**
 * Where the request builders read the server settings that PelvaraRestClient.init was given.
 */
public class HttpManager {

    public static PelvaraRestClient.ServerConfig2 getServerConfig() {
        return PelvaraRestClient.getServerConfig();
    }
}
