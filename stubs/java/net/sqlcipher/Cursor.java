// Stand-in for SQLCipher's net.sqlcipher.Cursor: the same row cursor as android.database.Cursor,
// which it extends (see database/SQLiteDatabase for why SQLite here is plain, unencrypted).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
