package com.pelvara.lib.sdk.net.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Request or response headers; stored with a cache entry.
 */
public class HttpHeaders implements Serializable {
    /**
     * Header blobs in the cache are read back with this id; changing it makes stored headers fail
     * to deserialize, which CacheEntity turns into null.
     */
    private static final long serialVersionUID = 8458647755751403873L;
    private static final String FORMAT_HTTP_DATA = "EEE, dd MMM yyyy HH:mm:ss zzz";

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void putAll(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public static long getDate(String gmtTime) {
        return parseGMTToMillis(gmtTime);
    }

    /**
     * Empty gives -1; an unparsable value gives 0, and a date before 1970 is clamped to 0.
     */
    public static long getExpiration(String expiresTime) {
        // "0" and other invalid dates mean already expired
        return TextUtils.isEmpty(expiresTime) ? -1 : Math.max(parseGMTToMillis(expiresTime), 0);
    }

    public static long getLastModified(String lastModified) {
        return parseGMTToMillis(lastModified);
    }

    /**
     * Cache-Control, or "no-cache" when only the old Pragma header forbids caching.
     */
    public static String getCacheControl(String cacheControl, String pragma) {
        if (cacheControl != null) return cacheControl;
        if (pragma != null && pragma.toLowerCase(Locale.US).contains("no-cache")) return pragma;
        return null;
    }

    public static long parseGMTToMillis(String gmtTime) {
        if (TextUtils.isEmpty(gmtTime)) return 0;
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the US locale
        // lets English day and month names parse whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_HTTP_DATA, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = formatter.parse(gmtTime);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatMillisToGMT(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_HTTP_DATA, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date(milliseconds));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }
}
