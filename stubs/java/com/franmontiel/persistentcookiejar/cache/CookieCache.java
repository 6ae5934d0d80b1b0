// Stand-in for PersistentCookieJar 1.0.1 (com.franmontiel.persistentcookiejar.cache.CookieCache), not served (JitPack only): the cookies a jar holds in memory.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies; one that has the same name, domain and path as a cookie already held
     * replaces it.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
