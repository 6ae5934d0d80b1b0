/*
 * Maps one net-cache row between a database row and an object: getContentValues writes the key and
 * expiry as columns and serializes the headers and data into blobs, and parseCursorToBean reads
 * the same four columns back and deserializes the blobs. Both sides use the column-name constants,
 * so the table's columns must carry those names. A value that fails to serialize or deserialize is
 * logged and stored or read as null instead of throwing.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.model.HttpHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One row of the net cache: the key, the local expiry, the response headers and the data, the
 * last two stored as serialized blobs.
 */
public class CacheEntity<T> implements Serializable {
    /**
     * Fixed id of this class's serialized form; changing it makes copies serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -4337711009801627866L;

    public static final String KEY = "key";
    public static final String LOCAL_EXPIRE = "localExpire";
    public static final String HEAD = "head";
    public static final String DATA = "data";

    private String key;
    private long localExpire;
    private HttpHeaders responseHeaders;
    private T data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * An expiry of -1 or 0 never runs out; otherwise the entry is stale from that moment on.
     */
    public boolean isExpire(long now) {
        // Example: localExpire 1000 and now 1500 give true; localExpire 0 or -1 gives false for
        // any now.
        return localExpire > 0 && localExpire < now;
    }

    public static ContentValues getContentValues(CacheEntity<?> entity) {
        ContentValues values = new ContentValues();
        values.put(KEY, entity.getKey());
        values.put(LOCAL_EXPIRE, entity.getLocalExpire());
        values.put(HEAD, toBytes(entity.getResponseHeaders()));
        // The data must be Serializable; if writing fails, toBytes logs and returns null, so the
        // row holds no data blob.
        values.put(DATA, toBytes(entity.getData()));
        return values;
    }

    @SuppressWarnings("unchecked")
    public static <T> CacheEntity<T> parseCursorToBean(Cursor cursor) {
        CacheEntity<T> entity = new CacheEntity<>();
        entity.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
        entity.setLocalExpire(cursor.getLong(cursor.getColumnIndex(LOCAL_EXPIRE)));
        entity.setResponseHeaders((HttpHeaders) toObject(cursor.getBlob(cursor.getColumnIndex(HEAD))));
        // The cast is unchecked and erased, so a blob of another type does not fail here but only
        // where the data is used; RequestBase discards entries whose data is not a WbgResponse.
        entity.setData((T) toObject(cursor.getBlob(cursor.getColumnIndex(DATA))));
        return entity;
    }

    private static byte[] toBytes(Object object) {
        if (object == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered block data into bytes; without it the array
            // could be cut short.
            out.close();
        } catch (Exception e) {
            Logger.error("NET_LOG", "cache write", e);
            return null;
        }
        return bytes.toByteArray();
    }

    private static Object toObject(byte[] bytes) {
        if (bytes == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Logger.error("NET_LOG", "cache read", e);
            return null;
        }
    }
}
