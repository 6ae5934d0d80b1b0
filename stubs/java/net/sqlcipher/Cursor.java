// Stand-in for SQLCipher for Android (net.sqlcipher.Cursor), native and not loadable here: the rows of a query; the framework's Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
