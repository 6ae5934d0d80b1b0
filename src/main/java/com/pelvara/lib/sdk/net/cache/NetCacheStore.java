/*
 * Caches network responses as CacheEntity rows in a "net_cache" SQLite table, reached through a
 * lazily created singleton. Every lookup, save and delete normalises the key first. A key that
 * already starts with the client tag is used as is, and any other key goes through prefixTag, so
 * the raw and tagged forms reach the same row. The typed get and put helpers treat the entity
 * payload as a WbgResponse and work on its data field. The put helpers only update entries that
 * already exist, writing them back through saveEntity.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.db.BaseDatabaseHelper;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.List;

public class NetCacheStore extends BaseDatabaseHelper {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * store.
     */
    private static volatile NetCacheStore instance;

    @Override
    public ContentValues toContentValues(Object object) {
        return toContentValues((CacheEntity) object);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseEntity(cursor);
    }

    private NetCacheStore() {
        // The same CacheDatabaseHelper singleton is passed for both base-class arguments.
        super(CacheDatabaseHelper.getInstance(), CacheDatabaseHelper.getInstance());
    }

    public static NetCacheStore getInstance() {
        if (instance == null) {
            synchronized (NetCacheStore.class) {
                if (instance == null) {
                    instance = new NetCacheStore();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "net_cache";
    }

    @Override
    public void clearInstance() {
        // Drops the singleton so that the next getInstance call builds a new store.
        instance = null;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    public CacheEntity parseEntity(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    public ContentValues toContentValues(CacheEntity entity) {
        return CacheEntity.getContentValues(entity);
    }

    /**
     * Returns the first row whose key column matches the normalised key, or null when the key is
     * null or nothing matches.
     */
    public CacheEntity findByKey(String key) {
        CacheEntity entity = null;
        if (key != null) {
            List<CacheEntity> list = query("key=?", new String[]{key.startsWith(PelvaraRestClient.getTag()) ? key : PelvaraRestClient.prefixTag(key)});
            if (list.size() > 0) {
                entity = list.get(0);
            }
        }
        return entity;
    }

    public boolean saveEntity(String key, CacheEntity entity) {
        boolean success = false;
        if (key != null && entity != null) {
            // The stored key is normalised here, so a caller passing an untagged key still saves
            // under the tagged one.
            entity.setKey(key.startsWith(PelvaraRestClient.getTag()) ? key : PelvaraRestClient.prefixTag(key));
            success = save(entity);
        }
        return success;
    }

    public boolean deleteByKey(String key) {
        return key != null && delete("key=?",
                new String[]{key.startsWith(PelvaraRestClient.getTag()) ? key : PelvaraRestClient.prefixTag(key)});
    }

    public <T> T getData(String key) {
        T t = null;
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            // Casts the response's data field to the caller's type without a check, and returns
            // null if the entry or its payload is missing.
            t = (T) ((WbgResponse) entity.getData()).data;
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public <T> boolean putData(String key, T data) {
        boolean success = false;
        CacheEntity entity = findByKey(key);
        // A missing entry is not created, so putData returns false for a key that was never
        // cached.
        if (entity != null && entity.getData() != null) {
            ((WbgResponse) entity.getData()).data = data;
            success = saveEntity(key, entity);
        }
        return success;
    }

    public <T> List<T> getListData(String key) {
        List<T> t = null;
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            WbgListModel<T> model = (WbgListModel<T>) ((WbgResponse) entity.getData()).data;
            // Reads the items of the WbgListModel held in the response data, or null when that
            // model is null.
            t = model == null ? null : model.items;
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public <T> boolean putListData(String key, List<T> list) {
        boolean success = false;
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            WbgListModel<T> model = (WbgListModel<T>) ((WbgResponse) entity.getData()).data;
            // Total is reset from the new list, so a list of three items gives a total of 3.
            if (model != null && list != null) {
                model.items = list;
                model.total = list.size();
            }
            success = saveEntity(key, entity);
        }
        return success;
    }
}
