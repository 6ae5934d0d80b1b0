package com.pelvara.lib.sdk.net.http;

/**
 * The request a create screen hands to its base class to send (see RequestConfig).
 */
public class ApiRequest extends RequestConfig {
}
