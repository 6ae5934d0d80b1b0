/*
 * Maps rows of notification_object_type to ObjectType beans and back for EncryptedBaseDao, reading
 * through a sqlcipher Cursor. getInstance creates the single instance lazily under a class lock,
 * and unInit clears it so the next getInstance builds a fresh one.
 */
package com.pelvara.app.oa.notification.model.manager;

import android.content.ContentValues;

import com.pelvara.app.oa.core.database.EncryptedBaseDao;

import net.sqlcipher.Cursor;

/**
 * Singleton data access for the "notification_object_type" table of the main database (the
 * notification object types: value, name, description). MainDbHelper registers it so that its
 * instance is dropped with the database.
 */
public class NotificationObjectTypeManager extends EncryptedBaseDao<NotificationObjectTypeManager.ObjectType> {
    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile NotificationObjectTypeManager instance;

    public static class ObjectType {
        public String value;
        public String name;
        public String description;
    }

    private NotificationObjectTypeManager() {
    }

    public static NotificationObjectTypeManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (NotificationObjectTypeManager.class) {
                if (instance == null) {
                    instance = new NotificationObjectTypeManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "notification_object_type";
    }

    @Override
    public ContentValues getContentValues(ObjectType type) {
        ContentValues values = new ContentValues();
        // These column names must match the ones read in parseCursorToBean so that a row
        // round-trips unchanged.
        values.put("value", type.value);
        values.put("name", type.name);
        values.put("description", type.description);
        return values;
    }

    @Override
    public ObjectType parseCursorToBean(Cursor cursor) {
        ObjectType type = new ObjectType();
        // Columns are looked up by name, so their order in the table does not matter.
        type.value = cursor.getString(cursor.getColumnIndex("value"));
        type.name = cursor.getString(cursor.getColumnIndex("name"));
        type.description = cursor.getString(cursor.getColumnIndex("description"));
        return type;
    }

    @Override
    public void unInit() {
        instance = null;
    }
}
