// Part of the SQLCipher stand-in (not a library class): a framework cursor seen as an SQLCipher cursor.
package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

final class FrameworkCursor extends CursorWrapper implements Cursor {

    FrameworkCursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
