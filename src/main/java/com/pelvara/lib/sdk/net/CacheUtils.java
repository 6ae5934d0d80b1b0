/*
 * Builds cache entries from HTTP response headers and adds conditional-request headers from a
 * stored entry. createCacheEntity decides whether a response may be cached and when it expires,
 * returning null when it may not. applyCacheHeaders later takes the stored entry's ETag and
 * Last-Modified and turns them into If-None-Match and If-Modified-Since on the next request. Only
 * CacheMode.DEFAULT follows the server headers; other modes stamp the current time as expiry and
 * add no validators.
 */
package com.pelvara.lib.sdk.net;

import android.text.TextUtils;

import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.request.RequestBase;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.log.Logger;

import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.Headers;

public class CacheUtils {

    public static <T> CacheEntity<T> createCacheEntity(Headers response,
                                                       T rawData,
                                                       CacheMode cacheMode,
                                                       String cacheKey){
        long expire;
        if (cacheMode == CacheMode.DEFAULT) {
            long date = HttpHeaders.getDate(response.get("Date"));
            long expires = HttpHeaders.getExpiration(response.get("Expires"));
            String cacheControl = HttpHeaders.getCacheControl(response.get("Cache-Control"), response.get("Pragma"));
            //server cache
            if (TextUtils.isEmpty(cacheControl) && expires <= 0) {
                return null;
            }
            long serverMaxAge = -1;
            if (!TextUtils.isEmpty(cacheControl)) {
                StringTokenizer tokens = new StringTokenizer(cacheControl, ",");
                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken().trim().toLowerCase(Locale.getDefault());
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            // Skips the 8 characters of "max-age=", so "max-age=60" gives 60. A
                            // value that fails to parse leaves serverMaxAge at -1 and is logged
                            // only in debug.
                            serverMaxAge = Long.parseLong(token.substring(8));
                            if (serverMaxAge <= 0) return null;
                        } catch (Exception e) {
                            if (PelvaraRestClient.debug) {
                                Logger.error("NET_LOG", "createCacheEntity", e);
                            }
                        }
                    }
                }
            }
            long now = System.currentTimeMillis();
            if (serverMaxAge > 0) {
                //服务器端缓存,单位秒
                expire = now + serverMaxAge * 1000;
                // Counts from the server's Date when it is present; for example, Date 1,000 ms
                // with max-age 60 gives 61,000. Local time is only the fallback.
                if (date > 0) expire = date + serverMaxAge * 1000;
            } else if (expires >= 0) {
                //服务器端缓存绝对时间
                expire = expires;
            } else {
                //服务器未指定期限
                expire = 0;
            }
        } else {
            // Other modes ignore the server headers and mark the entry with the current time.
            expire =  System.currentTimeMillis();
        }
        HttpHeaders headers = new HttpHeaders();
        Iterator<String> iterator = response.names().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // okhttp returns the last value for a repeated name, so one value per header name is
            // stored.
            String value = response.get(key);
            headers.put(key, value);
        }
        CacheEntity<T> entity = new CacheEntity<>();
        entity.setKey(cacheKey);
        entity.setData(rawData);
        entity.setLocalExpire(expire);
        entity.setResponseHeaders(headers);
        return entity;
    }

    public static <T> void applyCacheHeaders(RequestBase request,
                                             CacheEntity<T> cacheEntity,
                                             CacheMode cacheMode) {
        // Validators are sent only in DEFAULT mode with a stored entry. A server that finds a
        // match can then reply 304 Not Modified.
        if (cacheEntity != null && cacheMode == CacheMode.DEFAULT) {
            HttpHeaders headers = cacheEntity.getResponseHeaders();
            if (headers != null) {
                String eTag = headers.get("ETag");
                if (eTag != null) request.addHeader("If-None-Match", eTag);
                long lastModified = HttpHeaders.getLastModified(headers.get("Last-Modified"));
                if (lastModified > 0) request.addHeader("If-Modified-Since", HttpHeaders.formatMillisToGMT(lastModified));
            }
        }
    }
}
