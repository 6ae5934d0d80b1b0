/*
 * Builds okhttp requests from the SDK's own header and parameter types. buildUrl resolves a
 * relative path against the base URL in HttpManager's server config, adds query parameters, and
 * always ends with an imei parameter holding the config's udid. buildOkHttpHeaders returns a
 * Request.Builder that carries only headers, so the caller still sets the URL and method.
 * buildRequestBody picks a url-encoded form or a multipart body depending on whether any file is
 * attached.
 */
package com.pelvara.lib.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUtils {

    public static String buildUrl(String url, Map<String, String> params){
        String fullUrl;
        if(isRelativeUrl(url)){
            fullUrl = HttpManager.getServerConfig().getHttpUrl();
            if (!TextUtils.isEmpty(url)) {
                if (fullUrl.endsWith("/")) {
                    if (url.startsWith("/")) {
                        fullUrl = fullUrl + url.substring(1);
                    } else {
                        fullUrl = fullUrl + url;
                    }
                } else if (url.startsWith("/")) {
                    fullUrl = fullUrl + url;
                } else {
                    fullUrl = fullUrl + "/" + url;
                }
            }
        } else {
            fullUrl = url;
        }

        StringBuilder urlBuilder = new StringBuilder(fullUrl);
        // Appends after "?", or after "&" if the URL already has a query. Pairs follow the map's
        // iteration order; each value is percent-encoded, the key appended as given.
        if (params != null && params.isEmpty() == false) {
            if (fullUrl.contains("?")) {
                urlBuilder.append('&');
            } else {
                urlBuilder.append('?');
            }
            for (String key : params.keySet()) {
                String value = params.get(key);
                urlBuilder.append(key).append('=').append(Uri.encode(value)).append('&');
            }
            // Drops the trailing & left by the loop.
            if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
        }

        // append imei param
        if (urlBuilder.indexOf("?") < 0) {
            urlBuilder.append("?imei=").append(HttpManager.getServerConfig().getUdid());
        } else {
            urlBuilder.append("&imei=").append(HttpManager.getServerConfig().getUdid());
        }
        return urlBuilder.toString();
    }

    /** check if url is relative **/
    public static boolean isRelativeUrl(String url) {
        if (TextUtils.isEmpty(url)
                || ((url.startsWith("qywzk://")
                || url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://")
                || url.startsWith("ftp://")) == false)) {
            return true;
        }
        return false;
    }

    public static Request.Builder buildOkHttpHeaders(HttpHeaders headers){
        Request.Builder okRequestBuilder = new Request.Builder();
        // headers and its map must be non-null. An empty map leaves the builder with no headers.
        if (!headers.headersMap.isEmpty()) {
            Headers.Builder builder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                // okhttp's Headers.Builder throws on a null or malformed name or value.
                builder.add(entry.getKey(), entry.getValue());
            }
            okRequestBuilder.headers(builder.build());
        }
        return okRequestBuilder;
    }

    public static RequestBody buildRequestBody(HttpParams params){
        RequestBody requestBody;
        // Any attached file switches the whole body to multipart. Otherwise all fields go
        // url-encoded, and no parameters gives an empty form body.
        if (params.fileParamsMap.isEmpty()) {
            //表单提交 urlEncode
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params.urlParamsMap.isEmpty() == false) {
                for (String key : params.urlParamsMap.keySet()) {
                    formBuilder.add(key, params.urlParamsMap.get(key));
                }
            }
            requestBody = formBuilder.build();
        } else {
            //表单提交 multipart
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            //拼接键值对
            if (!params.urlParamsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                    String value = entry.getValue();
                    // Text fields are added before files, in the map's iteration order.
                    multipartBuilder.addFormDataPart(entry.getKey(), value);
                }
            }

            //拼接文件
            if (!params.fileParamsMap.isEmpty()) {
                for (Map.Entry<String, HttpParams.FileParam> entry : params.fileParamsMap.entrySet()) {
                    HttpParams.FileParam fileParam = entry.getValue();
                    // The body reads from the file when the request is written, using the file's
                    // declared content type.
                    RequestBody fileBody = RequestBody.create(fileParam.contentType, fileParam.file);
                    multipartBuilder.addFormDataPart(entry.getKey(), fileParam.fileName, fileBody);
                }
            }

            requestBody = multipartBuilder.build();
        }
        return requestBody;
    }
}
