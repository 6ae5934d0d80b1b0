/*
 * Holds process-wide HTTP state in static fields and offers GET, POST, PUT and DELETE entry points
 * over one shared OkHttpClient. init must run first: it installs a client whose cookie jar is
 * persisted in SharedPreferences, stores the server config and adds default headers to the shared
 * globalHeaders, which the token, user-id and user-agent setters also edit. Each request method
 * hands url, params, body and tag to a RequestBuilder, PostBuilder, PutBuilder or DeleteBuilder
 * and enqueues it. It either passes a NetCallback straight through or wraps JsonCallback,
 * FailureCallback or ResultCallback in an HttpCallbackHandler that also receives the global
 * errorListener and errorHandler. The many later overloads only forward to these few methods,
 * while cancellation and cookie lookup go through the shared client.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.callback.NetCallback;
import com.pelvara.lib.sdk.net.request.DeleteBuilder;
import com.pelvara.lib.sdk.net.request.PostBuilder;
import com.pelvara.lib.sdk.net.request.PutBuilder;
import com.pelvara.lib.sdk.net.request.RequestBase;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * rest 接口的封装
 */
public class PelvaraRestClient {

    /**
     * Receives a failed request together with the Context it was made with; the ResultCallback
     * adapters below forward its tag as err and its errorMsg as message, and drop errorCode.
     */
    public interface FailureCallback {
        void onFailure(Context context, int errorCode, String errorMsg, String tag);
    }

    /**
     * Global listener stored by setErrorListener and passed to each HttpCallbackHandler built in
     * this class.
     */
    public interface ErrorListener {
        void onError(int errorCode, String errorMsg, String tag);
    }

    /**
     * Server settings required by init, which rejects null; getServerConfig returns the stored
     * instance.
     */
    public interface ServerConfig2 {
        String getHttpUrl();

        String getUdid();
    }

    /**
     * Single-method result shape used by the ResultCallback adapters: on success err and message
     * are null and either jsonData or jsonArray is set, on failure only err and message carry
     * values.
     */
    public interface ResultCallback {
        /**
         * 根据错误或结果作出判断。
         *
         * @param err       错误或者null, 如果返回错误, 那么jsonData和jsonArray为null
         * @param jsonData  返回的结果中data节点下面如果是JSONObject, 则放返回的对象
         * @param jsonArray 如果data节点下面是JSONArray, 则放返回的数组
         * @param message   出错的信息
         */
        void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String message);
    }

    /**
     * Adds nothing to ResultCallback; an instance is accepted wherever a ResultCallback is.
     */
    public interface JsonResultCallback extends ResultCallback {
    }

    /**
     * A class rather than an interface, so callers override only the branch they need; both
     * default handlers do nothing.
     */
    public static class JsonCallback {
        public void onJsonObject(String tag, JSONObject object) {
        }

        public void onJsonArray(String tag, JSONArray array) {
        }

        /**
         * Routes any parsed data value to one of the two handlers, so a subclass only ever sees an
         * object or an array.
         */
        public void onJsonValue(String tag, Object object) {
            if (object instanceof JSONObject) {
                onJsonObject(tag, (JSONObject) object);
            } else if (object instanceof JSONArray) {
                onJsonArray(tag, (JSONArray) object);
            } else if (object != null) {
                // A scalar such as 5 or "ok" is wrapped as {"data":5}, giving onJsonObject a
                // predictable shape.
                JSONObject dataObject = new JSONObject();
                JsonUtils2.putObject(dataObject, "data", object);
                onJsonObject(tag, dataObject);
            } else {
                // A null value becomes an empty object, so onJsonObject never receives null from
                // this method.
                onJsonObject(tag, new JSONObject());
            }
        }
    }


    /**
     * Global handler stored by setErrorHandler and passed to each HttpCallbackHandler built in
     * this class.
     */
    public interface ErrorHandler {
        void handleError(int type, String tag, String message);
    }

    /**
     * Starts as a plain OkHttpClient with OkHttp's defaults, so no cookies persist until init or
     * setOkHttpClient replaces it.
     */
    private static OkHttpClient okHttpClient;

    /**
     * 打开调试开关
     */
    public static boolean debug;

    /**
     * 上下文
     */
    private static Context appContext;

    /**
     * 全局的请求参数
     */
    private static HttpParams globalParams;

    /**
     * 全局的请求头信息
     */
    private static HttpHeaders globalHeaders;

    /*当前 token*/
    private static String token;

    /*当前 user id*/
    private static String userId;

    /*当前用户 id 的配置 tag*/
    private static String tag;

    /*全局缓存模式*/
    private static CacheMode cacheMode;

    /*全局缓存过期时间*/
    private static long cacheTime;

    /*全局服务器配置*/
    private static ServerConfig2 serverConfig;
    /*全局默认的错误调用*/
    private static FailureCallback defaultFailureCallback;
    /*全局错误处理程序*/
    private static ErrorHandler errorHandler;
    /**
     * Null until setErrorListener is called; handlers built before a later change keep the value
     * they were given.
     */
    private static ErrorListener errorListener;

    static {
        // Defaults that hold until init and the setters run: userId "0" is the same value
        // clearUserId restores, the empty tag makes prefixTag yield keys like "_home", cacheTime
        // starts at -1, and cacheMode stays null.
        okHttpClient = new OkHttpClient();
        globalParams = new HttpParams();
        globalHeaders = new HttpHeaders();
        userId = "0";
        tag = "";
        cacheTime = -1L;
    }

    /**
     * 初始化http client
     */
    public static void init(Context context, ServerConfig2 clientConfig, boolean isDebug) {
        appContext = context;
        // A null config throws IllegalArgumentException with no message; appContext has already
        // been stored by then.
        if (clientConfig == null) {
            throw new IllegalArgumentException();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // SetCookieCache keeps cookies in memory and SharedPrefsCookiePersistor writes them to
        // SharedPreferences, so cookies survive a process restart; getCookies and getCookieMap
        // read from this jar.
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)));
        // Connecting times out after 15 seconds, reading and writing after 60.
        builder.connectTimeout(15L, TimeUnit.SECONDS).readTimeout(60L,
                TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS);
        // Replaces any client set earlier, including one given to setOkHttpClient, so a custom
        // client has to be set after init to remain in use.
        okHttpClient = builder.build();
        serverConfig = clientConfig;
        debug = isDebug;
        // These defaults sit in the same globalHeaders as the Authorization, HZUID and User-Agent
        // entries written by the setters below.
        globalHeaders.put("X-Requested-With", "XMLHttpRequest");
        globalHeaders.put("Accept", "application/json");
    }


    /**
     * 用于区分不同用户的Tag<br>
     */
    public static void setTag(String userId) {
        // The argument is stored as the per-user tag that prefixTag uses, and is logged under
        // NET_LOG.
        tag = userId;
        Logger.debug("NET_LOG", tag);
    }

    /**
     * Joins tag and key with an underscore: tag "42" and key "home" give "42_home"; with the
     * default empty tag the result is "_home", and after setTag(null) it is "null_home".
     */
    public static String prefixTag(String cacheKey) {
        return tag + '_' + cacheKey;
    }

    public static String getTag() {
        return tag;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * The replacement is what cancelRequests, getCookies, getCookieMap and the null check in
     * executeSync see; a later init overwrites it.
     */
    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        PelvaraRestClient.okHttpClient = okHttpClient;
    }

    public static Context getContext() {
        return appContext;
    }

    public static HttpParams getGlobalParams() {
        return globalParams;
    }

    public static HttpHeaders getGlobalHeaders() {
        return globalHeaders;
    }

    /**
     * Null until setCacheMode is called, since the static block leaves it unset.
     */
    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    public static long getCacheTime() {
        return cacheTime;
    }

    public static void setCacheTime(long cacheTime) {
        PelvaraRestClient.cacheTime = cacheTime;
    }

    public static ServerConfig2 getServerConfig() {
        return serverConfig;
    }

    public static void setErrorListener(ErrorListener errorListener) {
        PelvaraRestClient.errorListener = errorListener;
    }

    public static void setDefaultFailureCallback(FailureCallback defaultFailureCallback) {
        PelvaraRestClient.defaultFailureCallback = defaultFailureCallback;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        PelvaraRestClient.errorHandler = handler;
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public static ErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * Keeps the Authorization header in step with the token: token abc gives the header value
     * "Bearer abc".
     */
    public static void setToken(String t) {
        token = t;
        globalHeaders.put("Authorization", "Bearer " + token);
    }


    /**
     * Stored as a global header like the token and user id.
     */
    public static void setUserAgent(String userAgent) {
        globalHeaders.put("User-Agent", userAgent);
    }

    /**
     * The header is not removed; it becomes "Bearer " followed by the empty token.
     */
    public static void clearToken() {
        token = "";
        globalHeaders.put("Authorization", "Bearer " + token);
    }

    /**
     * The id is also written to the HZUID header so it travels with requests built from
     * globalHeaders.
     */
    public static void setUserId(String id) {
        userId = id;
        globalHeaders.put("HZUID", userId);
    }

    /**
     * Resets to "0", the static block's starting value, and writes it to the header, which the
     * static block itself never adds.
     */
    public static void clearUserId() {
        userId = "0";
        globalHeaders.put("HZUID", userId);
    }

    /**
     * 根据url获取对应的cookie
     */
    public static String getCookies(String uriString) {
        // A null or empty string throws IllegalArgumentException; a malformed URI is logged and
        // yields an empty string.
        if (TextUtils.isEmpty(uriString)) {
            throw new IllegalArgumentException();
        }
        StringBuilder cookies = new StringBuilder();
        try {
            URI uri = new URI(uriString);
            // Only scheme and host are copied, so the jar matches cookies against the root path of
            // that host and the input's port, path and query play no part.
            HttpUrl httpUrl = new HttpUrl.Builder().scheme(uri.getScheme()).host(uri.getHost()).build();
            List<Cookie> cookieList = PelvaraRestClient.getOkHttpClient().cookieJar().loadForRequest(httpUrl);
            for (Cookie cookie : cookieList) {
                // The separator goes before every cookie after the first, with no space, for
                // example "a=1;b=2".
                if (TextUtils.isEmpty(cookies)) {
                    cookies.append(cookie.name()).append('=').append(cookie.value());
                } else {
                    cookies.append(';').append(cookie.name()).append('=').append(cookie.value());
                }
            }
        } catch (URISyntaxException e) {
            Logger.debug(e);
        }
        return cookies.toString();
    }

    /**
     * Same lookup as getCookies, but keyed by cookie name; when two cookies share a name, the
     * later one in the jar's list wins.
     */
    public static Map<String, String> getCookieMap(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            throw new IllegalArgumentException();
        }
        Map<String, String> cookieMap = new HashMap<>();
        try {
            URI uri = new URI(uriString);
            HttpUrl httpUrl = new HttpUrl.Builder().scheme(uri.getScheme()).host(uri.getHost()).build();
            List<Cookie> cookieList = PelvaraRestClient.getOkHttpClient().cookieJar().loadForRequest(httpUrl);
            for (Cookie cookie : cookieList) {
                cookieMap.put(cookie.name(), cookie.value());
            }
        } catch (URISyntaxException e) {
            Logger.debug(e);
        }
        return cookieMap;
    }

    /**
     * Cancels every call whose request tag equals the given object, those still waiting in the
     * dispatcher, those already running and those whose answer waits for the main thread; a null
     * tag does nothing.
     */
    public static void cancelRequests(Object tag) {
        // Matching uses tag.equals, so requests sent by the Context-taking helpers below are
        // cancelled by passing that same Context.
        if (tag != null) {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
            RequestBase.dropAnswers(tag);
        }
    }

    /**
     * 发起get请求
     */
    @Deprecated
    public static void getWithCallbacks(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String>
            params, @NonNull JsonCallback jsonCallback, @NonNull FailureCallback errCallback) {
        // The handler adapts the response to jsonCallback and errCallback and gets errorListener
        // and errorHandler as they are at this moment; the Context doubles as the request tag.
        HttpCallbackHandler handler = new HttpCallbackHandler(context, jsonCallback, errCallback, errorListener,
                errorHandler);
        new RequestBuilder(apiUrl)
                .tag(context)
                .params(params)
                .enqueue(handler);
    }

    @Deprecated
    public static void getWithListener(@Nullable Object tag, @NonNull String apiUrl, @Nullable Map<String, String>
            params,
                                       @NonNull NetCallback listener) {
        // The NetCallback goes to the builder as is, without an HttpCallbackHandler, so
        // errorListener and errorHandler are not passed along here.
        new RequestBuilder(apiUrl)
                .tag(tag)
                .params(params)
                .enqueue(listener);
    }

    /**
     * 发起get请求
     */
    @Deprecated
    public static void getWithJsonCallback(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String,
            String> params,
                                           @NonNull JsonCallback handler) {
        // Failures go to defaultFailureCallback, which is null until setDefaultFailureCallback is
        // called.
        getWithCallbacks(context, apiUrl, params, handler, defaultFailureCallback);
    }

    /**
     * 发起get请求
     */
    @Deprecated
    public static void getWithResultCallback(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String,
            String> params,
                                             @NonNull final ResultCallback roundCallback) {
        // Adapts ResultCallback to the JsonCallback and FailureCallback pair: success passes the
        // object or array with null err and message, failure passes the failure's tag as err and
        // its errorMsg as message.
        getWithCallbacks(context, apiUrl, params, new JsonCallback() {
            @Override
            public void onJsonObject(String tag, JSONObject object) {
                roundCallback.onResult(null, object, null, null);
            }

            @Override
            public void onJsonArray(String tag, JSONArray array) {
                roundCallback.onResult(null, null, array, null);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMsg, String tag) {
                roundCallback.onResult(tag, null, null, errorMsg);
            }
        });
    }


    /**
     * Returns an unconfigured GET builder; nothing is sent until the caller enqueues or executes
     * it.
     */
    public static RequestBuilder getBuilder(String url) {
        return new RequestBuilder(url);
    }

    /**
     * 同步get请求
     */
    @Deprecated
    public static Response getSync(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String>
            params) {
        // Blocks the calling thread; the result is null when execute throws IOException or
        // okHttpClient is null, and a returned Response must be closed by the caller.
        RequestBuilder request = new RequestBuilder(apiUrl)
                .tag(context)
                .params(params);
        return executeSync(request);
    }

    /**
     * 发起post请求
     */
    @Deprecated
    public static void postWithCallbacks(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String>
            params,
                                         @Nullable String jsonBody, @NonNull JsonCallback jsonCallback, @NonNull
                                                 FailureCallback failureCallback) {
        // Same flow as getWithCallbacks with jsonBody added; params and jsonBody both go to the
        // PostBuilder, which decides how they combine into the request.
        HttpCallbackHandler handler = new HttpCallbackHandler(context, jsonCallback, failureCallback, errorListener,
                errorHandler);
        new PostBuilder(apiUrl)
                .tag(context)
                .params(params)
                .jsonBody(jsonBody)
                .enqueue(handler);
    }

    @Deprecated
    public static void postWithListener(@Nullable Object tag, @NonNull String apiUrl,
                                        @Nullable Map<String, String> params,
                                        @Nullable String jsonBody, @NonNull NetCallback callback) {
        // Like getWithListener, plus a body, and again without the global error hooks.
        new PostBuilder(apiUrl)
                .tag(tag)
                .params(params)
                .jsonBody(jsonBody)
                .enqueue(callback);
    }

    /**
     * 发起post请求
     */
    public static void postWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                            @Nullable Map<String, String> params,
                                            @Nullable String jsonBody, @NonNull JsonCallback handler) {
        // Unlike its siblings this method carries no @Deprecated; failures go to
        // defaultFailureCallback, null until set.
        postWithCallbacks(context, apiUrl, params, jsonBody, handler, defaultFailureCallback);
    }

    /**
     * 发起post请求
     */
    @Deprecated
    public static void postWithResultCallback(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String,
            String> params,
                                              @Nullable String jsonBody, @NonNull final ResultCallback roundCallback) {
        // Same adaptation as in getWithResultCallback, applied to a POST.
        postWithCallbacks(context, apiUrl, params, jsonBody, new JsonCallback() {
            @Override
            public void onJsonObject(String tag, JSONObject object) {
                roundCallback.onResult(null, object, null, null);
            }

            @Override
            public void onJsonArray(String tag, JSONArray array) {
                roundCallback.onResult(null, null, array, null);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMsg, String tag) {
                roundCallback.onResult(tag, null, null, errorMsg);
            }
        });
    }

    /**
     * Returns an unconfigured POST builder for the caller to fill and enqueue.
     */
    public static PostBuilder postBuilder(String url) {
        return new PostBuilder(url);
    }

    /**
     * 发起PUT请求
     */
    @Deprecated
    public static void putWithCallbacks(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String>
            params,
                                        @Nullable String jsonBody, @NonNull JsonCallback jsonCallback, @NonNull
                                                FailureCallback failureCallback) {
        HttpCallbackHandler handler = new HttpCallbackHandler(context, jsonCallback, failureCallback, errorListener,
                errorHandler);
        // Same flow as postWithCallbacks, sent through a PutBuilder.
        new PutBuilder(apiUrl)
                .tag(context)
                .params(params)
                .jsonBody(jsonBody)
                .enqueue(handler);
    }

    @Deprecated
    public static void putWithListener(@Nullable Object tag, @NonNull String apiUrl,
                                       @Nullable Map<String, String> params,
                                       @Nullable String jsonBody, @NonNull NetCallback callback) {
        new PutBuilder(apiUrl)
                .tag(tag)
                .params(params)
                .jsonBody(jsonBody)
                .enqueue(callback);
    }

    /**
     * 发起put请求
     */
    @Deprecated
    public static void putWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params,
                                           @Nullable String jsonBody, @NonNull JsonCallback handler) {
        // Failures go to defaultFailureCallback, null until set.
        putWithCallbacks(context, apiUrl, params, jsonBody, handler, defaultFailureCallback);
    }

    /**
     * 发起put请求
     */
    @Deprecated
    public static void putWithResultCallback(@NonNull Context context, @NonNull String apiUrl,
                                             @Nullable Map<String, String> params,
                                             @Nullable String jsonBody, @NonNull final ResultCallback roundCallback) {
        // Same adaptation as in getWithResultCallback, applied to a PUT.
        putWithCallbacks(context, apiUrl, params, jsonBody, new JsonCallback() {
            @Override
            public void onJsonObject(String tag, JSONObject object) {
                roundCallback.onResult(null, object, null, null);
            }

            @Override
            public void onJsonArray(String tag, JSONArray array) {
                roundCallback.onResult(null, null, array, null);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMsg, String tag) {
                roundCallback.onResult(tag, null, null, errorMsg);
            }
        });
    }

    /**
     * Returns an unconfigured PUT builder.
     */
    public static PutBuilder putBuilder(String url) {
        return new PutBuilder(url);
    }

    /**
     * 发送DELETE请求
     */
    @Deprecated
    public static void deleteWithCallbacks(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params, String jsonBody,
                                           @NonNull JsonCallback jsonCallback, @NonNull FailureCallback failureCallback) {
        HttpCallbackHandler handler = new HttpCallbackHandler(context, jsonCallback, failureCallback, errorListener,
                errorHandler);
        // The DELETE request here can carry jsonBody as a body, like POST and PUT.
        new DeleteBuilder(apiUrl)
                .tag(context)
                .params(params)
                .jsonBody(jsonBody)
                .enqueue(handler);
    }

    @Deprecated
    public static void deleteWithListener(@Nullable Object tag, @NonNull String apiUrl,
                                          @Nullable Map<String, String> params, @Nullable String jsonBody,
                                          @NonNull NetCallback listener) {
        // Passes the NetCallback straight to the builder, without the global error hooks.
        new DeleteBuilder(apiUrl).tag(tag).params(params).jsonBody(jsonBody).enqueue(listener);
    }

    /**
     * 发送DELETE请求
     */
    @Deprecated
    public static void deleteWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                              @Nullable Map<String, String> params, String jsonBody,
                                              @NonNull JsonCallback handler) {
        // Failures go to defaultFailureCallback, null until set.
        deleteWithCallbacks(context, apiUrl, params, jsonBody, handler, defaultFailureCallback);
    }


    /**
     * 发送DELETE请求
     */
    @Deprecated
    public static void deleteWithResultCallback(@NonNull Context context, @NonNull String apiUrl,
                                                @Nullable Map<String, String> params, String jsonBody,
                                                @NonNull final ResultCallback roundCallback) {
        // Same adaptation as in getWithResultCallback, applied to a DELETE.
        deleteWithCallbacks(context, apiUrl, params, jsonBody, new JsonCallback() {
            @Override
            public void onJsonObject(String tag, JSONObject object) {
                roundCallback.onResult(null, object, null, null);
            }

            @Override
            public void onJsonArray(String tag, JSONArray array) {
                roundCallback.onResult(null, null, array, null);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMsg, String tag) {
                roundCallback.onResult(tag, null, null, errorMsg);
            }
        });
    }


    /**
     * Returns an unconfigured DELETE builder.
     */
    public static DeleteBuilder deleteBuilder(String url) {
        return new DeleteBuilder(url);
    }

    /**
     * 上传文件
     */
    @Deprecated
    public static void uploadFile(@NonNull Context context, @NonNull Object tag, @NonNull String apiUrl,
                                  @Nullable Map<String, String> params,
                                  @NonNull File localFile, JsonCallback handler, FailureCallback failureCallback) {
        // The fully qualified name is the same HttpCallbackHandler used elsewhere, since both live
        // in this package.
        com.pelvara.lib.sdk.net.http.HttpCallbackHandler httpHandler = new com.pelvara.lib.sdk.net.http
                .HttpCallbackHandler(context,
                handler, failureCallback, errorListener, errorHandler);

        // The request is tagged with the separate tag argument rather than the Context, so
        // cancelRequests needs that tag; besides the caller's params it adds filename from the
        // file's name, an empty attachEdentity value and the file under the key file.
        new PostBuilder(apiUrl)
                .tag(tag)
                .header("Accept-Language", "zh-cn,zh;q=0.5")
                .header("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7")
                .header("Connection", "keep-alive")
                .params(params)
                .param("filename", localFile.getName())
                .param("attachEdentity", "")
                .file("file", localFile)
                .enqueue(httpHandler);
    }

    @Deprecated
    public static void execute(com.pelvara.lib.sdk.net.http.RequestConfig api) {
        // A null config is logged under NET_LOG and nothing is sent.
        if (api == null) {
            Logger.error("NET_LOG", "api is null");
            return;
        }
        // 1: GET, 2: POST, 3: PUT, 4: DELETE
        switch (api.getType()) {
            // A type outside 1 to 4 matches no case, so nothing is sent and the callback is never
            // called.
            case 1:
                // GET ignores jsonBody; the other three cases pass it as the body.
                getBuilder(api.getUrl()).tag(api.getTag()).params(api.getParams()).enqueue(api.getCallback());
                break;
            case 2:
                postBuilder(api.getUrl()).tag(api.getTag()).params(api.getParams()).jsonBody(api.getJsonBody())
                        .enqueue(api.getCallback());
                break;
            case 3:
                putBuilder(api.getUrl()).tag(api.getTag()).params(api.getParams()).jsonBody(api.getJsonBody())
                        .enqueue(api.getCallback());
                break;
            case 4:
                deleteBuilder(api.getUrl()).tag(api.getTag()).params(api.getParams()).jsonBody(api.getJsonBody())
                        .enqueue(api.getCallback());
                break;
        }
    }

    /**
     * get, request, newRequest and builder each return a fresh RequestBuilder, just as getBuilder
     * does.
     */
    public static RequestBuilder get(String url) {
        return new RequestBuilder(url);
    }

    public static RequestBuilder request(String url) {
        return new RequestBuilder(url);
    }

    public static RequestBuilder newRequest(String url) {
        return new RequestBuilder(url);
    }

    public static RequestBuilder builder(String url) {
        return new RequestBuilder(url);
    }

    /**
     * Same as postBuilder.
     */
    public static PostBuilder post(String url) {
        return new PostBuilder(url);
    }

    /**
     * Same as cancelRequests, including the no-op on a null tag.
     */
    public static void cancel(Object tag) {
        cancelRequests(tag);
    }

    /**
     * The overloads from here on only forward; which target runs depends on the static type of the
     * callback, ResultCallback going through the HttpCallbackHandler adapters and NetCallback
     * going straight to the builders.
     */
    public static void get(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                           @NonNull ResultCallback callback) {
        getWithResultCallback(context, apiUrl, params, callback);
    }

    public static void get(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                           @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    /**
     * Same as get with a NetCallback.
     */
    public static void fetch(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                             @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    public static void request(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                               @NonNull ResultCallback callback) {
        getWithResultCallback(context, apiUrl, params, callback);
    }

    /**
     * Adding a jsonBody switches this overload from GET to POST.
     */
    public static void request(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                               @Nullable String jsonBody, @NonNull ResultCallback callback) {
        postWithResultCallback(context, apiUrl, params, jsonBody, callback);
    }

    public static void getWithCallbacks(@NonNull Context context, @NonNull String apiUrl,
                                        @Nullable Map<String, String> params, @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    public static void getWithListener(@Nullable Object tag, @NonNull String apiUrl, @Nullable Map<String, String> params,
                                       @NonNull ResultCallback callback) {
        // A tag that is not a Context is replaced by appContext, which then becomes the request
        // tag, so such a request is cancelled through appContext rather than through the original
        // object.
        getWithResultCallback(tag instanceof Context ? (Context) tag : appContext, apiUrl, params, callback);
    }

    public static void getWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params, @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    public static void getWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params, @NonNull ResultCallback callback) {
        getWithResultCallback(context, apiUrl, params, callback);
    }

    /**
     * Forwards both callbacks unchanged to getWithCallbacks.
     */
    public static void getWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params, @NonNull JsonCallback jsonCallback,
                                           @NonNull FailureCallback failureCallback) {
        getWithCallbacks(context, apiUrl, params, jsonCallback, failureCallback);
    }

    public static void getWithResponseCallback(@NonNull Context context, @NonNull String apiUrl,
                                               @Nullable Map<String, String> params, @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    /**
     * This NetCallback overload goes straight to getWithListener, not to the ResultCallback
     * adapter.
     */
    public static void getWithResultCallback(@NonNull Context context, @NonNull String apiUrl,
                                             @Nullable Map<String, String> params, @NonNull NetCallback callback) {
        getWithListener(context, apiUrl, params, callback);
    }

    public static void post(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                            @Nullable String jsonBody, @NonNull ResultCallback callback) {
        postWithResultCallback(context, apiUrl, params, jsonBody, callback);
    }

    public static void post(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                            @Nullable String jsonBody, @NonNull NetCallback callback) {
        postWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void postWithListener(@Nullable Object tag, @NonNull String apiUrl, @Nullable Map<String, String> params,
                                        @Nullable String jsonBody, @NonNull ResultCallback callback) {
        // Same Context fallback to appContext as the GET variant, so cancelling again needs
        // appContext when the tag was not a Context.
        postWithResultCallback(tag instanceof Context ? (Context) tag : appContext, apiUrl, params, jsonBody, callback);
    }

    /**
     * A null Context is passed on as the tag.
     */
    public static void postWithJsonCallback(@Nullable Context context, @NonNull String apiUrl,
                                            @Nullable Map<String, String> params, @Nullable String jsonBody,
                                            @NonNull NetCallback callback) {
        postWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void postWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                            @Nullable Map<String, String> params, @Nullable String jsonBody,
                                            @NonNull ResultCallback callback) {
        postWithResultCallback(context, apiUrl, params, jsonBody, callback);
    }

    public static void postWithResponseCallback(@Nullable Context context, @NonNull String apiUrl,
                                                @Nullable Map<String, String> params, @Nullable String jsonBody,
                                                @NonNull NetCallback callback) {
        postWithListener(context, apiUrl, params, jsonBody, callback);
    }

    /**
     * This NetCallback overload goes straight to postWithListener, not to the ResultCallback
     * adapter.
     */
    public static void postWithResultCallback(@Nullable Context context, @NonNull String apiUrl,
                                              @Nullable Map<String, String> params, @Nullable String jsonBody,
                                              @NonNull NetCallback callback) {
        postWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void put(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                           @Nullable String jsonBody, @NonNull ResultCallback callback) {
        putWithResultCallback(context, apiUrl, params, jsonBody, callback);
    }

    public static void put(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                           @Nullable String jsonBody, @NonNull NetCallback callback) {
        putWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void putWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                           @Nullable Map<String, String> params, @Nullable String jsonBody,
                                           @NonNull NetCallback callback) {
        putWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void putWithResponseCallback(@NonNull Context context, @NonNull String apiUrl,
                                               @Nullable Map<String, String> params, @Nullable String jsonBody,
                                               @NonNull NetCallback callback) {
        putWithListener(context, apiUrl, params, jsonBody, callback);
    }

    /**
     * The NetCallback overloads for PUT all forward to putWithListener with the Context as tag.
     */
    public static void putWithResultCallback(@NonNull Context context, @NonNull String apiUrl,
                                             @Nullable Map<String, String> params, @Nullable String jsonBody,
                                             @NonNull NetCallback callback) {
        putWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void delete(@NonNull Context context, @NonNull String apiUrl, @Nullable Map<String, String> params,
                              @Nullable String jsonBody, @NonNull NetCallback callback) {
        deleteWithListener(context, apiUrl, params, jsonBody, callback);
    }

    public static void deleteWithJsonCallback(@NonNull Context context, @NonNull String apiUrl,
                                              @Nullable Map<String, String> params, @Nullable String jsonBody,
                                              @NonNull NetCallback callback) {
        deleteWithListener(context, apiUrl, params, jsonBody, callback);
    }

    /**
     * The NetCallback overloads for DELETE all forward to deleteWithListener with the Context as
     * tag.
     */
    public static void deleteWithResultCallback(@NonNull Context context, @NonNull String apiUrl,
                                                @Nullable Map<String, String> params, @Nullable String jsonBody,
                                                @NonNull NetCallback callback) {
        deleteWithListener(context, apiUrl, params, jsonBody, callback);
    }

    /**
     * Returns null when okHttpClient or request is null or execute throws IOException; with debug
     * on, the url and status code are logged, using -1 when there is no response, as in
     * url[...]:code[-1].
     */
    private static Response executeSync(RequestBase request) {
        Response response = null;
        if (okHttpClient != null && request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                if (debug) Logger.debug("NET_LOG", "PelvaraRestClient#syncCall", e);
            }
            if (debug)
                Logger.debug("NET_LOG", String.format("url[%s]:code[%d]", request.getUrl(), response == null ? -1 : response
                        .code()));
        }
        return response;
    }

    /**
     * On success the caller owns the returned stream and must close it to release the response; a
     * non-success status closes the body here and returns null, and an IOException is logged and
     * also yields null.
     */
    public static InputStream openInputStream(String url) {
        Response response = null;
        try {
            // Each such request is tagged with the fixed string getInputStream, so
            // cancelRequests("getInputStream") cancels all of them that are pending.
            RequestBuilder request = getBuilder(url).tag("getInputStream");
            response = request.execute();
        } catch (IOException e) {
            Logger.error("NET_LOG", "getInputStream : url = " + url + "\n" + e.toString());
        }
        if (response != null && response.isSuccessful()) {
            return response.body().byteStream();
        }
        if (response != null) {
            response.body().close();
        }
        return null;
    }
}
