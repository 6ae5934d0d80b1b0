package com.pelvara.lib.sdk.net.cache;

public enum CacheMode {
    /** HTTP caching: a fresh entry answers at once, a stale one is revalidated (ETag, Last-Modified). */
    DEFAULT,
    NO_CACHE,
    /** Ask the server; when that fails, answer from the cache. */
    REQUEST_FAILED_READ_CACHE,
    /** Answer from the cache at once, then ask the server. */
    FIRST_CACHE_THEN_REQUEST
}
