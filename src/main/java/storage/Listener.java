package storage;

import android.database.Cursor;

/**
 * A database: statements, transactions and queries.
 */
public interface Listener {
    void close();

    Statement compile(String sql);

    void execSql(String sql);

    void beginTransaction2();

    void setTransactionSuccessful2();

    void endTransaction2();

    boolean isLocked();

    Object getDatabase();

    Cursor rawQuery2(String sql, String[] selectionArgs);
}
