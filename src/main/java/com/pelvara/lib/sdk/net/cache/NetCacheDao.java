package com.pelvara.lib.sdk.net.cache;

/**
 * Releases the net cache (its store and database) when the account's databases are released.
 */
public class NetCacheDao {

    public static void release() {
        NetCacheStore.getInstance().clearInstance();
        CacheDatabaseHelper.release();
    }
}
