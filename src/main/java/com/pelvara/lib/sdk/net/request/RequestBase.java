/*
 * Builds and sends a request: global parameters and headers are merged under the request's own,
 * the subclass adds method and body, and the tag goes on the OkHttp request. With a
 * ResponseCallback, a Dispatch object chooses the cache mode and may answer from the cache. It
 * then sends the call, parses and caches a successful envelope on the network thread, and posts
 * each answer to the main thread under the tag. A network answer is not delivered, and onFinish is
 * not called, when its call is cancelled before the answer runs; dropAnswers removes posted
 * answers that have not run yet.
 */
package com.pelvara.lib.sdk.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.CacheUtils;
import com.pelvara.lib.sdk.net.RequestUtils;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.callback.NetCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to the app's REST server: the url (relative ones are joined to the configured base),
 * parameters, headers, tag (to cancel by) and cache settings. The subclass gives the method and
 * body. {@link #execute(NetCallback)} sends it; a {@link ResponseCallback} gets the parsed
 * envelope on the main thread.
 */
public abstract class RequestBase<R extends RequestBase<R>> {
    /**
     * Message for onError with code "-5" when the call fails; SERVER_BUSY goes with "-6" when no
     * envelope is available.
     */
    static final String NETWORK_FAILURE = "您当前的网络状况不佳或者不可用";
    static final String SERVER_BUSY = "网络服务忙，请稍后再试";

    /**
     * One main-thread handler for all requests, made on first use under the class lock.
     */
    private static Handler mainHandler;

    protected String url;
    /**
     * Set on the OkHttp request and used as the token of posted answers; if never set, context()
     * fills it in.
     */
    protected Object tag;
    protected Context context;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    /**
     * Without a key the cache is not used at all, whatever the mode.
     */
    protected String cacheKey;
    /**
     * Null means the client's default mode, read when the request starts.
     */
    protected CacheMode cacheMode;
    protected long cacheTime;

    public RequestBase(String url) {
        this.url = url;
        // Starts from the client-wide cache time; cacheTime() overrides it for this request.
        this.cacheTime = PelvaraRestClient.getCacheTime();
    }

    /**
     * R is the concrete builder, so chained setters keep returning the subclass type.
     */
    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R context(Context context) {
        this.context = context;
        // An explicit tag wins: tag() after context() replaces the context, and context() after
        // tag() leaves the tag as it is.
        if (tag == null) tag = context;
        return self();
    }

    public R with(Context context) {
        return context(context);
    }

    public R setContext(Context context) {
        return context(context);
    }

    public R params(Map<String, String> params) {
        this.params.put(params);
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R param(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R addParam(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R header(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R setCacheMode(CacheMode cacheMode) {
        return cacheMode(cacheMode);
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    /**
     * The method and body of the request.
     */
    protected abstract Request.Builder method(Request.Builder builder);

    /**
     * The url with its query: for GET and DELETE every parameter, for the methods with a body
     * those that the body does not carry.
     */
    protected String buildUrl() {
        HttpParams query = new HttpParams();
        query.put(PelvaraRestClient.getGlobalParams());
        // Global parameters go in first, so a request parameter with the same key replaces them:
        // global v=1 and request v=2 give v=2.
        query.put(params.urlParamsMap);
        return RequestUtils.buildUrl(url, query.urlParamsMap);
    }

    public Request buildRequest() {
        HttpHeaders all = new HttpHeaders();
        all.putAll(PelvaraRestClient.getGlobalHeaders());
        // Same order as the query: request headers override global ones with the same name.
        all.putAll(headers);
        Request.Builder builder = RequestUtils.buildOkHttpHeaders(all);
        return method(builder).url(buildUrl()).tag(tag).build();
    }

    public Call newCall() {
        return PelvaraRestClient.getOkHttpClient().newCall(buildRequest());
    }

    /**
     * Sends the request on the calling thread.
     */
    public Response execute() throws IOException {
        // The caller owns the returned Response and must close it; no cache mode or callback
        // applies.
        return newCall().execute();
    }

    public void enqueue(NetCallback callback) {
        execute(callback);
    }

    /**
     * An OkHttp callback gets the raw call; a ResponseCallback the parsed envelope (with the cache
     * mode applied) on the main thread; with no callback the request is sent and its answer dropped.
     */
    @SuppressWarnings("unchecked")
    public void execute(NetCallback callback) {
        if (callback instanceof Callback) {
            // A raw OkHttp callback gets the call on OkHttp's thread, with no cache handling or
            // main-thread posting.
            newCall().enqueue((Callback) callback);
        } else if (callback instanceof ResponseCallback) {
            new Dispatch((ResponseCallback<WbgResponse>) callback).start();
        } else {
            newCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing releases the connection even though nobody reads the answer.
                    response.close();
                }
            });
        }
    }

    // Posted under the request's tag, so that cancelling the tag drops an answer still waiting here.
    void runOnMain(Runnable runnable) {
        synchronized (RequestBase.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        // Posting with the tag as token lets removeCallbacksAndMessages(tag) find it;
        // uptimeMillis() means run as soon as possible, in post order.
        mainHandler.postAtTime(runnable, tag, SystemClock.uptimeMillis());
    }

    /** Drops the answers of requests with this tag that still wait for the main thread. */
    public static void dropAnswers(Object tag) {
        synchronized (RequestBase.class) {
            // With a null tag, Android's Handler removes every waiting callback and message, so
            // all waiting answers are dropped.
            if (mainHandler != null) mainHandler.removeCallbacksAndMessages(tag);
        }
    }

    /**
     * State for one ResponseCallback call: the chosen mode and the cache entry read at start, used
     * again when the answer arrives.
     */
    private class Dispatch implements Callback {
        private final ResponseCallback<WbgResponse> callback;
        private CacheMode mode;
        private CacheEntity<WbgResponse> cached;

        Dispatch(ResponseCallback<WbgResponse> callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        void start() {
            mode = cacheMode != null ? cacheMode : PelvaraRestClient.getCacheMode();
            // Example: mode DEFAULT but no cacheKey becomes NO_CACHE, so nothing is read from or
            // written to the cache.
            if (mode == null || cacheKey == null) mode = CacheMode.NO_CACHE;
            if (mode != CacheMode.NO_CACHE) {
                try {
                    cached = NetCacheStore.getInstance().findByKey(cacheKey);
                } catch (Exception e) {
                    Logger.error("NET_LOG", "cache read " + cacheKey, e);
                }
                // An entry whose data is not a WbgResponse is treated as missing.
                if (cached != null && !(cached.getData() instanceof WbgResponse)) cached = null;
            }
            if (mode == CacheMode.DEFAULT && cached != null) {
                if (!cached.isExpire(System.currentTimeMillis())) {
                    // still fresh: answered from the cache without a request
                    final WbgResponse data = cached.getData();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                            callback.onFinish();
                        }
                    });
                    return;
                }
                // Called before newCall(), which is where the request and its headers are built.
                CacheUtils.applyCacheHeaders(RequestBase.this, cached, mode);
            }
            if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                // Posted before the call is enqueued, so on the main thread the cache answer comes
                // before the network answer.
                final WbgResponse data = cached == null ? null : cached.getData();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            callback.onCacheSuccess(data);
                        } else {
                            callback.onCacheError();
                        }
                    }
                });
            }
            newCall().enqueue(this);
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // A cancelled call ends here: no error, no cache fallback and no onFinish.
            if (call.isCanceled()) return;
            if (PelvaraRestClient.debug) {
                Logger.error("NET_LOG", String.format("url[%s]:msg[%s]", call.request().url(), e.getMessage()));
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the call may be cancelled while the answer waits for
                    // the main thread.
                    if (call.isCanceled()) return;
                    callback.parseNetworkFail(call, e);
                    if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
                        callback.onCacheSuccess(cached.getData());
                    } else {
                        callback.onError("-5", NETWORK_FAILURE);
                    }
                    callback.onFinish();
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) {
            if (call.isCanceled()) {
                response.close();
                return;
            }
            final int code = response.code();
            WbgResponse parsed = null;
            // A 304 with a cached entry reuses the cached envelope instead of parsing the
            // response.
            if (code == 304 && mode == CacheMode.DEFAULT && cached != null) {
                parsed = cached.getData();
            } else {
                try {
                    // A parse error is logged and leaves parsed null, which dispatch turns into a
                    // cache fallback or the "-6" error.
                    parsed = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    Logger.error("NET_LOG", "parse " + call.request().url(), e);
                }
            }
            response.close();
            // Only a status "0" envelope that came from a parse, not a 304 reuse, is written, and
            // only when a cache mode is on; this runs on the network thread, before the
            // main-thread cancel check.
            if (parsed != null && "0".equals(parsed.status) && code != 304 && mode != CacheMode.NO_CACHE) {
                CacheEntity<WbgResponse> entity = CacheUtils.createCacheEntity(response.headers(), parsed, mode, cacheKey);
                if (entity != null) {
                    NetCacheStore.getInstance().saveEntity(cacheKey, entity);
                }
            }
            final WbgResponse data = parsed;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (call.isCanceled()) return;
                    callback.onResponseHeaders(response.headers());
                    dispatch(code, data);
                    callback.onFinish();
                }
            });
        }

        /**
         * No envelope falls back to the cache or gives "-6". Otherwise status "-1" or code 401 is
         * reported to the client's handlers when they are set, and either way the callback still
         * gets success, cache data or an error.
         */
        private void dispatch(int code, WbgResponse data) {
            if (data == null) {
                if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
                    callback.onCacheSuccess(cached.getData());
                } else {
                    callback.onError("-6", SERVER_BUSY);
                }
                return;
            }
            if ("-1".equals(data.status) && PelvaraRestClient.getErrorHandler() != null) {
                PelvaraRestClient.getErrorHandler().handleError(code, data.status, data.message);
            } else if (code == 401 && PelvaraRestClient.getErrorListener() != null) {
                PelvaraRestClient.getErrorListener().onError(401, data.status, data.message);
            }
            // Success needs both status "0" and code 200, 201 or 304: status "0" with code 202
            // goes to onError("0", message).
            if ("0".equals(data.status) && (code == 200 || code == 201 || code == 304)) {
                callback.onSuccess(data);
            } else if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null && code >= 500) {
                callback.onCacheSuccess(cached.getData());
            } else {
                callback.onError(data.status, data.message);
            }
        }
    }
}
